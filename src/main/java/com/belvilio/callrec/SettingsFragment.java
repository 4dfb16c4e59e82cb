/*
 * Shows the call-recording settings and writes each change straight into the default
 * SharedPreferences. onCreateView inflates the layout and resets the spinner skip counters. It
 * then binds the spinner adapters, and getValues loads the stored values into the checkbox, the
 * two spinners and the circular quality bar. Listeners are attached only after that, and each
 * routes a change to setValues with an id: 1 for the recording switch, 2 for the audio source, 3
 * for the format and 5 for the quality level. The header turns green or red to match the recording
 * flag, and updateQualityDesc shows the labels for the current quality level.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvilio.lib.util.SharedPreferencesCompat;

import io.feeeei.circleseekbar.CircleSeekBar;

/**
 * The onPendingTaskStatus and hideKeyboard callbacks from the two interfaces do nothing here.
 */
public class SettingsFragment extends Fragment implements IRecFragment, IPendingTask
{
    static final public String TAG = "SettingsFragment";
    /**
     * Spinners report their initial selection once after layout. The counters let each spinner
     * listener skip that first callback so loading the screen does not write the preference back.
     * They are reset in onCreateView.
     */
    public static int  g_initialization1 = 0;
    public static int  g_audioSourceInitialization = 0;
    public static int  g_initialization3 = 0;
    public static int  g_audioFormatInitialization = 0;

    /**
     * The application context, set in onCreateView, from which getValues and setValues fetch the
     * preferences.
     */
    Context c;
    private View emptyView;

    RelativeLayout llHeader;
    private CheckBox m_recEnabled;

    private CircleSeekBar m_audioQualitySeekBar;
    private Spinner m_audioFormatSpinner;
    private Spinner m_audioSource;
    private TextView tv_qualityDescription;

    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;

    View.OnClickListener backClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing a null name with the inclusive flag pops every entry on the back stack, not
            // only this screen.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };



    @Override
    public boolean match(Fragment fragment) {
        // Returns true for any SettingsFragment instance, whatever its state.
        return (fragment instanceof SettingsFragment);
    }




    @Override
    public void onPendingTaskStatus(int activityId, int taskId, int status) {

    }

    private Handler mHandlerPost = new NotificationHandler(this);
    /**
     * These hold the values getValues last read from the preferences. The quality listener does
     * not update them, so they only drive the first fill of the labels.
     */
    int m_audioFormat = 0;
    int m_qualitySettings =0;


    /**
     * Must run after getValues, so the labels describe the stored level rather than the field's
     * initial 0.
     */
    private void initControls() {

        updateQualityDesc(m_qualitySettings);

    }

    @Override
    public void onResume() {
        super.onResume();
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View root = null;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The application context outlives the activity, so the preference calls keep working
        // while the fragment is detached from one.
        c = getActivity().getApplicationContext();

        // A new view's spinners report their initial selection once; a resume alone does not.
        g_initialization1 = 0;
        g_audioSourceInitialization = 0;
        g_initialization3 = 0;
        g_audioFormatInitialization = 0;

        root = inflater.inflate(R.layout.record_settings, null);

        root.setBackgroundColor(getResources().getColor(R.color.white));
        final String[] l_audio_src_options = getResources().getStringArray(R.array.audio_source_options);
        final String[] l_audio_format_options = getResources().getStringArray(R.array.audio_format_options);

        LinearLayout theHolder =  (LinearLayout) root.findViewById(R.id.llback);
        theHolder.setBackgroundColor(getResources().getColor(R.color.row_background));

        llHeader = (RelativeLayout)root.findViewById(R.id.header_holder);

        // The header color is set here from MainAppData and is later changed only by the checkbox
        // path in setValues.
        if(MainAppData.getInstance().isRecordingEnabled()) {
            llHeader.setBackgroundColor(getResources().getColor(R.color.left_drawer_green));
        } else {
            llHeader.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
        }


        RelativeLayout title =  (RelativeLayout) root.findViewById(R.id.ll_title);
        title.setOnClickListener(backClicked);

        txt1 = (TextView)root.findViewById(R.id.txt1);
        txt2 = (TextView)root.findViewById(R.id.txt2);
        txt3 = (TextView)root.findViewById(R.id.txt3);
        txt4 = (TextView)root.findViewById(R.id.txt4);

        m_audioSource = (Spinner) root.findViewById(R.id.audio_source_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, l_audio_src_options);
        m_audioSource.setAdapter(adapter);

        m_audioFormatSpinner = (Spinner) root.findViewById(R.id.audio_format_spinner);
        adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item, l_audio_format_options);
        m_audioFormatSpinner.setAdapter(adapter);

        m_recEnabled = (CheckBox) root.findViewById(R.id.recording_check);
        m_audioQualitySeekBar = (CircleSeekBar) root.findViewById(R.id.seek_audio_quality);
        tv_qualityDescription = (TextView) root.findViewById(R.id.qualitydesc2);
        // Values are loaded before any listener is attached, so setChecked and setCurProcess do
        // not write back. Spinner selections, however, are reported after layout, which is why the
        // skip counters exist.
        getValues();
        initControls();

        m_recEnabled.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Any toggle saves the flag, recolors the header and refreshes the activity's big
                // button.
                setValues(1, 0);
            }
        });

        m_audioSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int position, long arg3) {

                // The first call since the view was created is the initial selection, so it is
                // ignored.
                if(g_audioSourceInitialization < 1)
                {
                    g_audioSourceInitialization++;
                    return;
                }

                // Reached only from the second selection event on, so real user choices are saved
                // while the selection made by getValues is not.
                setValues(2, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        m_audioFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int position, long arg3) {
                if(g_audioFormatInitialization < 1) {
                    g_audioFormatInitialization++;
                    return;
                }
                // Same one-shot skip as the source spinner, using its own counter.
                setValues(3, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        m_audioQualitySeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both callbacks save the new level under id 5 and refresh the labels. The level
                // is assumed to be in 0–3, the range getValues places on the bar.
                setValues(5, progress);
                updateQualityDesc(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onChanged(CircleSeekBar seekBar, int curValue) {
                setValues(5, curValue);
                updateQualityDesc(curValue);
            }
        });


        return root;
    }

    /**
     * Maps quality levels 0–3 to a label, a description and three short texts. Levels 1 and 2
     * share the moderate label and description and differ only in txt2, for example "11" versus
     * "22". Any other value leaves every text unchanged.
     */
    private void updateQualityDesc(int val) {
        if(val == 0) {

            txt1.setText(getResources().getString(R.string.low));

            tv_qualityDescription.setText(R.string.low_quality_desc);
            txt2.setText("8");
            txt3.setText("16");
            txt4.setText("MONO");
        } else if(val == 1) {
            txt1.setText(getResources().getString(R.string.moderate));
            tv_qualityDescription.setText(R.string.mid_quality_desc);
            txt2.setText("11");
            txt3.setText("16");
            txt4.setText("MONO");

        }
        else if(val == 2) {
            txt1.setText(getResources().getString(R.string.moderate));

            tv_qualityDescription.setText(R.string.mid_quality_desc);
            txt2.setText("22");
            txt3.setText("16");
            txt4.setText("MONO");
        }
        else if(val == 3) {
            txt1.setText(getResources().getString(R.string.high));
            tv_qualityDescription.setText(R.string.high_quality_desc);
            txt2.setText("44");
            txt3.setText("16");
            txt4.setText("STEREO");
        }
    }


    @Override
    public void hideKeyboard() {

    }


    private void FindItemByValue(Spinner spnr, int value ) {
        // Always reads audio_source_values, whatever spinner is passed, and here it is used for
        // the source spinner. Every matching index is selected, so the last match wins; with no
        // match the spinner keeps its current position.
        int length = getResources().getIntArray(R.array.audio_source_values).length;
        for(int i = 0; i < length; i++) {
            if(getResources().getIntArray(R.array.audio_source_values)[i] == value)
                spnr.setSelection(i);
        }
    }


    /**
     * Function to get values in the setting.
     *
     */
    private void getValues() {
        // Defaults when nothing is stored: recording off, quality 2, format 0, source 4.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);

        boolean enable = sharedPref.getBoolean("PREF_RECORD_CALLS", false);
        m_recEnabled.setChecked(enable);

        // A missing level defaults to 2, which shows the moderate labels.
        m_qualitySettings = sharedPref.getInt("PREF_QUALITY_LEVEL", 2);
        m_audioFormat = sharedPref.getInt("PREF_AUDIO_FORMAT", 0);
        // The stored format value is used directly as the spinner position, so only 0 and 1 change
        // the selection.
        if(m_audioFormat == 0)
        {
            m_audioFormatSpinner.setSelection(0);
        }
        else if(m_audioFormat == 1)
        {
            m_audioFormatSpinner.setSelection(1);
        }

        // Only levels 0–3 move the bar; any other stored level leaves it where the layout put it.
        if(m_qualitySettings == 0)
            m_audioQualitySeekBar.setCurProcess(0);

        if(m_qualitySettings == 1)
            m_audioQualitySeekBar.setCurProcess(1);

        if(m_qualitySettings == 2)
            m_audioQualitySeekBar.setCurProcess(2);

        if(m_qualitySettings == 3)
            m_audioQualitySeekBar.setCurProcess(3);


        int audioSource = sharedPref.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
        // The stored value is a MediaRecorder source constant, not a position, so it is looked up
        // in audio_source_values to find the spinner row.
        FindItemByValue(m_audioSource, audioSource);
    }


    /**
     * Function to save values in the setting.
     *
     */
    private void setValues(int id, int value) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Each call changes just the keys for one control. The edits are applied together at
            // the end, so a failure before that point saves nothing.
            if(id == 1) {


                boolean enable = m_recEnabled.isChecked();
                editor.putBoolean("PREF_RECORD_CALLS", enable);

                if(enable) {
                    llHeader.setBackgroundColor(getResources().getColor(R.color.left_drawer_green));
                }
                else {
                    llHeader.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
                }
            }
            else {

                if (id == 2) {
                    // Converts the selected row into the MediaRecorder constant through
                    // audio_source_values, which must list one value per entry in
                    // audio_source_options.
                    int audioSrc = getResources().getIntArray(R.array.audio_source_values)[m_audioSource.getSelectedItemPosition()];

                    // VOICE_COMMUNICATION exists only from Honeycomb (API 11). Older devices store
                    // MIC instead and move the spinner back to row 0.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        editor.putInt("PREF_AUDIO_SOURCE", audioSrc);
                    } else {
                        if (audioSrc == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
                            editor.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
                            m_audioSource.setSelection(0);
                        } else {
                            editor.putInt("PREF_AUDIO_SOURCE", audioSrc);
                        }
                    }
                }
                else if(id == 3){
                    // Saves the value from audio_format_values for the selected row. getValues
                    // later treats this stored value as a spinner position.
                    int audioFormat = getResources().getIntArray(R.array.audio_format_values)[m_audioFormatSpinner.getSelectedItemPosition()];
                    editor.putInt("PREF_AUDIO_FORMAT", audioFormat);
                }
                else if(id == 5) {
                    editor.putInt("PREF_QUALITY_LEVEL", value);
                    // Level 1 also forces format 1. For example, dragging to 1 writes
                    // PREF_QUALITY_LEVEL=1 and PREF_AUDIO_FORMAT=1, while the format spinner on
                    // screen keeps its row until the view is rebuilt.
                    if(value == 1) {
                        editor.putInt("PREF_AUDIO_FORMAT", 1);
                    }
                }
            }

            // Commit the edits!
            SharedPreferencesCompat.apply(editor);

            // Only the recording switch affects the big button. The cast requires the host
            // activity to be a CallRecorder.
            if(id == 1) {
                ((CallRecorder)getActivity()).updateBigButton();
            }

        } catch(Exception e) {
            // Any failure is printed and swallowed, and because apply has not run yet, that call
            // changes no stored value.
            e.printStackTrace();
        }

    }

}
