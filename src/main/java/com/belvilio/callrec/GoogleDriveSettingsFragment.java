/*
 * Shows the Google Drive settings screen, where the user links or unlinks a Drive account, picks
 * the sync mode and sets Drive as the default cloud provider. onCreateView builds a
 * GoogleApiClient once, registers a local broadcast receiver, and then calls getValues and
 * initControls. getValues loads stored preferences into fields and initControls draws the controls
 * from them. The Link button starts an asynchronous connect whose outcome arrives in onConnected
 * or onConnectionFailed. Both callbacks store the linked flag through setValues and redraw the
 * controls. Link and Unlink first empty the Drive queue file, the receiver is unregistered in
 * onDestroyView, and the client is disconnected in onDestroy.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.lib.util.SharedPreferencesCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;

public class GoogleDriveSettingsFragment extends Fragment implements IPendingTask, IRecFragment,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Context context;
    private static final int REQUEST_LINK_TO_DBX = 0;
    public static final String TAG = "GoogleDriveFragment";

    TextView tvDefaultProviderDescription;
    CheckBox cb_fav_sync;
    RelativeLayout llLinkHolder;
    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on the back stack,
     * not just this fragment.
     */
    View.OnClickListener backClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    };

    private Button btn_default_provider = null;
    private Button btn_link = null;
    private Button btn_unlink = null;
    CheckBox cb_auto_sync;
    CheckBox cb_wifi_only;
    boolean isautoenabled = false;

    int syncOption;
    boolean islinked = false;
    int defaultCloudProvider;

    /**
     * Handles the three buttons by view id, and each branch keeps the stored state and the visible
     * controls in step.
     */
    View.OnClickListener mButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_default_provider) {
                // Toggles the default provider: if Drive is already the default it hands over to
                // Dropbox, otherwise Drive becomes the default. initControls enables this button
                // only while linked.
                if (MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE) {
                    updateDefaultProvideInfo(false);
                    MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_DROPBOX);
                } else {
                    MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
                    updateDefaultProvideInfo(true);
                }
            } else if (id == R.id.btn_link) {
                // Discards every entry left in the Drive queue file before connecting.
                resetQueueFile();
                // connect returns at once, and the result arrives later in onConnected or
                // onConnectionFailed.
                googleApiClient.connect();
            } else if (id == R.id.btn_unlink) {
                resetQueueFile();
                googleApiClient.disconnect();
                // The field must be false before setValues(3, …), because that call stores the
                // current field value rather than its argument.
                islinked = false;
                setValues(3, 0);
                initControls();
            }
        }
    };
    private Handler mHandler = new NotificationHandler(this);
    /**
     * The setChecked calls in initControls also reach this listener whenever they change a box's
     * state, which writes the same value back to preferences.
     */
    CheckBox.OnCheckedChangeListener m_checkboxlistener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.auto_sync_check) {
                // setValues reads cb_auto_sync.isChecked() itself, so the second argument is
                // ignored here.
                setValues(5, 0);
            } else if (buttonView.getId() == R.id.gdrive_sync_favorites) {
                // A checked Favorites box stores GDRIVE_OPTION_FAVORITES, and an unchecked one
                // falls back to GDRIVE_OPTION_AUTO.
                if (cb_fav_sync.isChecked()) setValues(2, Consts.GDRIVE_OPTION_FAVORITES);
                else setValues(2, Consts.GDRIVE_OPTION_AUTO);
            }
        }
    };
    private FinishBroadcastReceiver receiver = null;
    private View root = null;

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
        // The client can be null if onCreateView never ran or the builder threw.
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers one receiver
        // and removes it again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for preferences, the broadcast manager and the API
        // client.
        context = getActivity().getApplicationContext();

        try{
            // The fragment keeps its client field, so a recreated view reuses the existing client
            // instead of building a second one.
            if(googleApiClient == null)                {

                googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        }catch (Exception ex){
            // A builder failure is only printed, and view setup goes on.
            ex.printStackTrace();
        }

        root = inflater.inflate(R.layout.googledrive_settings, null);

        RelativeLayout rl_title = (RelativeLayout)root.findViewById(R.id.header_holder);
        rl_title.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));

        cb_fav_sync = (CheckBox) root.findViewById(R.id.gdrive_sync_favorites);
        cb_fav_sync.setOnCheckedChangeListener(m_checkboxlistener);
        tvDefaultProviderDescription = (TextView)root.findViewById(R.id.txt_default_provider);
        llLinkHolder = (RelativeLayout)root.findViewById(R.id.btn_link_holder);
        btn_default_provider = (Button)root.findViewById(R.id.btn_default_provider);
        btn_default_provider.setOnClickListener(mButtonClicked);
        root.findViewById(R.id.ll_title).setOnClickListener(backClicked);

        btn_link = (Button) root.findViewById(R.id.btn_link);
        btn_link.setOnClickListener(mButtonClicked);
        btn_unlink = (Button) root.findViewById(R.id.btn_unlink);
        btn_unlink.setOnClickListener(mButtonClicked);
        cb_auto_sync = (CheckBox) root.findViewById(R.id.auto_sync_check);
        cb_auto_sync.setOnCheckedChangeListener(m_checkboxlistener);
        receiver = new FinishBroadcastReceiver(mHandler);
        // Only intents carrying the PURCHASE_INTENT_NAME action, sent through
        // LocalBroadcastManager, reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(Consts.PURCHASE_INTENT_NAME));
        // getValues has to run before initControls, because initControls only renders the fields
        // that getValues fills.
        getValues();
        initControls();

        return root;
    }

    /**
     * When not linked, both sync checkboxes and the default-provider button are disabled, the link
     * holder is shown and Unlink is hidden. When linked, each of these is reversed.
     */
    private void initControls() {
        cb_auto_sync.setChecked(isautoenabled);
        cb_auto_sync.setEnabled(islinked);
        cb_fav_sync.setEnabled(islinked);
        if (syncOption == Consts.GDRIVE_OPTION_FAVORITES)
            cb_fav_sync.setChecked(true);
        else
            cb_fav_sync.setChecked(false);
        btn_link.setEnabled(!islinked);
        btn_unlink.setEnabled(islinked);
        btn_default_provider.setEnabled(islinked);
        if(islinked == true) {
            llLinkHolder.setVisibility(View.GONE);
            btn_unlink.setVisibility(View.VISIBLE);
        }
        else {
            llLinkHolder.setVisibility(View.VISIBLE);
            btn_unlink.setVisibility(View.GONE);
        }
        // Takes the provider from MainAppData at this moment, not from the defaultCloudProvider
        // field read in getValues.
        if(MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE)
            updateDefaultProvideInfo(true);
        else
            updateDefaultProvideInfo(false);
    }

    /**
     * Opens the Tape queue file "queue-file-gdrive" in the app's files directory, clears it and
     * closes it. An IOException is printed and otherwise ignored.
     */
    private void resetQueueFile() {
        try {
            QueueFile queueFile = new QueueFile(new File(getActivity().getFilesDir(), "queue-file-gdrive"));
            queueFile.clear();
            queueFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * true shows the green "default" state with its description, and false shows the gray "set as
     * default" state.
     */
    private void updateDefaultProvideInfo(boolean isGdrive) {
        if(isGdrive) {
            tvDefaultProviderDescription.setText(R.string.default_desc_gdrive);
            btn_default_provider.setBackgroundResource(R.drawable.ripple_button_green);
            btn_default_provider.setText(R.string.default_cloud_provider);
        }
        else {
            tvDefaultProviderDescription.setText(R.string.default_desc_not_gdrive);
            btn_default_provider.setBackgroundResource(R.drawable.ripple_button_gray);
            btn_default_provider.setText(R.string.set_default_provider);
        }
    }
    /**
     * Reads the linked flag and provider from MainAppData, with auto sync defaulting to false and
     * the option defaulting to GDRIVE_OPTION_AUTO.
     */
    private void getValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        islinked = MainAppData.getInstance().getGdriveLinked();
        isautoenabled = prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);
        syncOption = prefs.getInt("PREF_GDRIVE_OPTION_TYPE", Consts.GDRIVE_OPTION_AUTO);
        defaultCloudProvider = MainAppData.getInstance().getCloudProvider();
    }

    // type: 2 = sync option, 3 = linked state, 5 = auto sync
    private void setValues(int type, int syncOption) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // For any other type nothing is put, but apply still runs on the empty editor.
        if (type == 2)
            editor.putInt("PREF_GDRIVE_OPTION_TYPE", syncOption);
        else if (type == 3)
            MainAppData.getInstance().setGdriveLinked(islinked);
        else if (type == 5)
            editor.putBoolean("PREF_GDRIVE_AUTO_SYNC", cb_auto_sync.isChecked());
        // All branches go through the editor, and the write is committed through the compat
        // helper.
        SharedPreferencesCompat.apply(editor);
    }



    /**
     * Returns true for any GoogleDriveSettingsFragment instance, whatever its state.
     */
    public boolean match(Fragment f) {
        return f instanceof GoogleDriveSettingsFragment;
    }
    @Override
    public void onPendingTaskStatus(int taskStatus, int currentProgress, int maxProgress) {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK triggers another connect, and only when the client is not already
            // connected. Any other result leaves the linked state unchanged.
            case REQUEST_DRIVE_RESOLUTION:
                if(resultCode == Activity.RESULT_OK){
                    if(!googleApiClient.isConnected())
                        googleApiClient.connect();
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Google Drive connected!");
        islinked = true;
        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
        setValues(3, 0);
        initControls();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * The request code passed to startResolutionForResult and matched in onActivityResult.
     */
    protected static final int REQUEST_DRIVE_RESOLUTION = 1666;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try{
            Log.d(TAG, "GoogleApiClient  failed: " +  result.toString());
            // A resolvable failure starts the resolution activity and returns without changing the
            // linked state, and the retry happens in onActivityResult. Without an activity, the
            // failure is only logged.
            if (result.hasResolution()){
                if (getActivity() != null){
                    Log.d(TAG, "Activity is there...");
                    try{
                        result.startResolutionForResult(getActivity(), REQUEST_DRIVE_RESOLUTION);
                    }catch (Throwable e){
                        Log.e(TAG, "Exception while starting resolution activity", e );
                    }
                }
                else {
                    Log.e(TAG, "Activity is NOT there!");
                }
                return;
            }
            int errorCode = result.getErrorCode();
            // An unresolvable failure shows the Play services error dialog with request code 0,
            // then marks the account unlinked and redraws.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
            errorDialog.show();
            islinked = false;
            setValues(3, 0);
            initControls();
        }catch (Exception ex){
            // Any exception is printed, and whatever state was set before it stays as it is.
            ex.printStackTrace();
        }
    }
    private GoogleApiClient googleApiClient;

}
