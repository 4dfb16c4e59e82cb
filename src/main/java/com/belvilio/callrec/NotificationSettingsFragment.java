/*
 * Settings screen for the app's notifications: show in the notification bar, play a sound, sound
 * type and volume. onCreateView fills the controls from preferences before attaching their
 * listeners, so restoring values neither saves them nor plays a sound. After that, each change is
 * stored through setValues. Volume and sound-type changes also preview the chosen sound on one
 * MediaPlayer owned by the fragment. A purchase broadcast receiver is registered while the view
 * exists and reports to onPendingTaskStatus through mHandler.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.belvilio.lib.util.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends Fragment implements IPendingTask, IRecFragment {

	public static final String TAG = "NotificationFragment";
	
	Context c;
	
	private ImageButton ib_help;
	private SeekBar    m_volumebar;
	private static final int MAX_VOLUME = 100;
	private Spinner    m_sound_type_spinner ;
	/**
	 * The single preview player is created in onCreate and released in onDestroy.
	 */
	MediaPlayer m_player;
	private Handler              mHandler = new NotificationHandler(this);
	private CheckBox m_notification_bar_check = null;
	private CheckBox m_play_sound_check = null;
	/**
	 * Lets the spinner skip its first selection callback.
	 */
	boolean FirstStartSpinner = true;
	BetterPopupWindow     popupWindow = null;
	private FinishBroadcastReceiver receiver = null;
	RelativeLayout        rl_premium;
	private View          root = null;
	
	View.OnClickListener backClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the whole back stack, not just this fragment.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_player = new MediaPlayer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Detached so a late selection callback cannot start playback on the player released
		// below.
		m_sound_type_spinner.setOnItemSelectedListener(null);
		if (m_player.isPlaying())
		{
			m_player.stop();
			m_player.reset();
		}
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}
	
	private void showpopup(View v) {
		
		
		LayoutInflater layoutInflater
		   = (LayoutInflater)getActivity().getBaseContext()
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.notification_popup, null);
		 
		if (view != null) {
			popupWindow = new BetterPopupWindow(v);
			popupWindow.setContentView(view);
			// Shows the help layout in a popup anchored to the given view.
			popupWindow.showLikeQuickActionRight(android.view.Gravity.CENTER_VERTICAL, 0);
		}
	}
	
	// Maps the linear 0..100 slider position to a logarithmic player volume
	private void setmpvolume(int level) {

    	// Level 0 gives 1 - ln100/ln100 = 0. Level 50 gives 1 - 3.912/4.605 ≈ 0.15. Levels 99 and
    	// 100 give 1 - 0 = 1.
    	float v = (float)(1 - (Math.log(Math.max(1, MAX_VOLUME - level)) / Math.log(MAX_VOLUME)));
    	m_player.setVolume(v, v);
	}
	
	private void setspinnervalues(View v) {
		// The order of these four strings must match the positions 0 to 3 that getcurrentaudiofile
		// maps to sounds.
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.sound_desc1));
		list.add(getResources().getString(R.string.sound_desc2));
		list.add(getResources().getString(R.string.sound_desc3));
		list.add(getResources().getString(R.string.sound_desc4));
		Spinner soundTypeSpinner = (Spinner) v.findViewById(R.id.sound_type_spinner);
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
        soundTypeSpinner.setAdapter(dataAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity ac = getActivity();
		c = ac.getApplicationContext();
		
		root = inflater.inflate(R.layout.notification_settings, null);
		RelativeLayout back= (RelativeLayout) root.findViewById(R.id.ll_title);
		back.setOnClickListener(backClicked);
		
		
		m_notification_bar_check = (CheckBox) root.findViewById(R.id.notification_bar_check);
		m_play_sound_check = (CheckBox) root.findViewById(R.id.play_sound_check);
		m_sound_type_spinner = (Spinner) root.findViewById(R.id.sound_type_spinner);
		m_volumebar = (SeekBar) root.findViewById(R.id.seekBarVolume);
		
		// Purchase broadcasts reach mHandler, which forwards them to onPendingTaskStatus.
		receiver = new FinishBroadcastReceiver(mHandler);
		LocalBroadcastManager.getInstance(c)
		.registerReceiver(receiver, new IntentFilter(Consts.PURCHASE_INTENT_NAME));
		setspinnervalues(root);
		// Runs before the listeners below exist, so restoring stored values triggers no save and
		// no preview.
		getValues();
		
		m_volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		    public void onProgressChanged(SeekBar seekBar, int progress,
		        boolean fromUser) {
		    	// Each progress step, including every step of a drag, sets the volume, saves it
		    	// and restarts the preview.
		    	setmpvolume(progress);
		    	setValues(5, progress);
		    	PlaySound(getcurrentaudiofile());
		    }
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    public void onStopTrackingTouch(SeekBar seekBar) {
		    }
		});
		
		m_notification_bar_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            setValues(1, 0);
	        }    
		});
		
		m_play_sound_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            setValues(3, 0);
	        }    
		});
		
		m_sound_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.w(TAG, "SPINNER Called");
				// The first call comes from the initial selection, not from the user
				if (FirstStartSpinner) {
					FirstStartSpinner = false;
				}
				else {
					setValues(4, 0);
					PlaySound(getcurrentaudiofile());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		return root;
	}
	
	private void getValues() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		m_notification_bar_check.setChecked(MainAppData.getInstance().getDisplayNotifications());
		m_play_sound_check.setChecked(prefs.getBoolean("PREF_NOTIFY_SOUND", false));
		// Defaults are volume 50, sound type 0 and no sound.
		int audiolevel = prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50);
		m_volumebar.setProgress(audiolevel);
		setmpvolume(audiolevel);
		m_sound_type_spinner.setSelection(prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0));
	}
	
	/**
	 * item selects what is stored. 1 sets the notification display flag through MainAppData, 3
	 * stores the play-sound box, 4 stores the spinner position, and 5 stores value as the volume.
	 * Any other item stores nothing.
	 */
	private void setValues( int item, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();
		if (item == 1) {
			MainAppData.getInstance().setDisplayNotifications(m_notification_bar_check.isChecked());
		}
		else if (item == 3)
			e.putBoolean("PREF_NOTIFY_SOUND", m_play_sound_check.isChecked());
		else if (item == 4) 
			e.putInt("PREF_NOTIFY_SOUND_TYPE", m_sound_type_spinner.getSelectedItemPosition());
		else if (item == 5) 
			e.putInt("PREF_NOTIFY_SOUND_VOLUME", value);
		
		// The edit is applied even when nothing was put, as for item 1 or an unknown item.
		SharedPreferencesCompat.apply(e);
	}
	
	@Override
	public void onPendingTaskStatus(int command, int status, int result) {
		// Every command, including 1, is currently ignored.
		switch (command) {
		case 1:
			break;
			
		}
	}
	
	/**
	 * Positions outside 0 to 3, such as no selection (-1), return 0. Opening 0 in PlaySound then
	 * fails and is only logged.
	 */
	private int getcurrentaudiofile() {
		int audio_id = 0;
		int sndtype = m_sound_type_spinner.getSelectedItemPosition(); 
		if (sndtype == 0) {
			audio_id = R.raw.beep;
		}
		else if (sndtype == 1) {
			audio_id = R.raw.coindrop;
		}
		else if (sndtype == 2) {
			audio_id = R.raw.male;
		}
		else if (sndtype == 3) {
			audio_id = R.raw.female;
		}
		
		return audio_id;
	}

	public void PlaySound(int audio_id)
    {
    	
    	try {
    		AssetFileDescriptor afd = getResources().openRawResourceFd(audio_id);

    		// The player is stopped if needed and reset to idle so a new data source can be set.
    		if (m_player.isPlaying())
    	    {
    	        m_player.stop();
    	    }
    		m_player.reset();
    		m_player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
    		afd.close();
    		// Prepares synchronously on the calling thread before playing from the start.
    		m_player.prepare();
    		m_player.seekTo(0);
    		m_player.start();
    	}
    	catch( Exception e ){
    		Log.e(TAG, "Media Player Error", e);
    	}
    }

	@Override
	public boolean match(Fragment f) {
		// Tells the caller whether a fragment is of this screen's type.
		return f instanceof NotificationSettingsFragment;
	}

	@Override
	public void hideKeyboard() {
		
	}
	
}
