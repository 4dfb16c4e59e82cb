/*
 * Settings screen for linking a Dropbox account and choosing how recordings are synced to it.
 * onCreateView finds the views, attaches two shared listeners, loads stored values with getValues
 * and draws them with initControls. The link button starts the Dropbox OAuth flow and sets
 * buttonClicked, and onResume later reads the token, saves it and redraws. Checkbox changes go
 * straight to the default SharedPreferences through setValues, while the linked flag, the access
 * token and the default cloud provider are kept in MainAppData. initControls and the listeners use
 * views found in onCreateView, so they must not run before it.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.belvilio.lib.util.SharedPreferencesCompat;

public class DropboxSettingsFragment extends Fragment implements IPendingTask, IRecFragment {
    public static final String TAG = "DropboxSettingsFragment";
    Context context;
    DbxClientV2 client;
    FullAccount account;
    RelativeLayout llLinkHolder;
    CheckBox cb_leave_copy;
    CheckBox cb_auto_sync;
    CheckBox cb_fav_sync;
    boolean leaveCopy;
    int defaultCloudProvider;
    int syncOption;
    TextView tvDefaultProviderDescription;
    View.OnClickListener backClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not
            // only this fragment.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };
    private static final int REQUEST_LINK_TO_DBX = 0;
    private Button btn_default_provider = null;
    private Button btn_link = null;
    private Button btn_unlink = null;
    /**
     * Set when OAuth starts, so that the next onResume reads the token exactly once and then
     * clears the flag.
     */
    private boolean buttonClicked = false;
    boolean isautoenabled = false;
    boolean islinked = false;
    /**
     * One listener serves all three buttons and tells them apart by view id.
     */
    View.OnClickListener mButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_link:
                    // The OAuth result is not returned here: it is fetched in onResume through
                    // Auth.getOAuth2Token once the user comes back.
                    Auth.startOAuth2Authentication(CallRecorderApp.getInstance(), "YOUR_DROPBOX_APP_KEY");
                    buttonClicked = true;
                    break;
                case R.id.btn_unlink:
                    // Unlinking clears the stored token and the linked flag, and setValues(3, 0)
                    // saves the flag to MainAppData; the default provider setting is left as it
                    // is.
                    MainAppData.getInstance().setDropboxAccessToken("");
                    islinked = false;
                    setValues(3, 0);
                    initControls();
                    break;
                case R.id.btn_default_provider:
                    // Toggles between the two providers: if Dropbox is current, Google Drive
                    // becomes the default, and anything else switches it to Dropbox.
                    if (MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_DROPBOX) {
                        updateDefaultProvideInfo(false);
                        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
                    } else {
                        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_DROPBOX);
                        updateDefaultProvideInfo(true);
                    }
                    break;
            }
        }

    };

    /**
     * Each box is told apart by id; the leave-copy and auto-sync cases read the box itself inside
     * setValues.
     */
    CompoundButton.OnCheckedChangeListener m_checkboxlistener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.dropbox_copy_check) {
                setValues(1, 0);
            } else if (buttonView.getId() == R.id.auto_sync_check) {
                setValues(5, 0);
            } else if (buttonView.getId() == R.id.dropbox_sync_favorites) {
                // The favorites box maps onto two option constants: checked stores
                // DROPBOX_OPTION_FAVORITES and unchecked stores DROPBOX_OPTION_AUTO.
                if (cb_fav_sync.isChecked()) {
                    setValues(2, Consts.DROPBOX_OPTION_FAVORITES);
                } else {
                    setValues(2, Consts.DROPBOX_OPTION_AUTO);
                }
            }
        }
    };
    private View root = null;

    @Override
    public void onPendingTaskStatus(int taskId, int status, int value) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A client is built only from a non-empty stored token; any exception is printed and
        // skipped, so client keeps its earlier value.
        try {
            String accessToken = MainAppData.getInstance().getDropboxAccessToken();
            if (accessToken != null && accessToken.length() > 0) {
                DropboxClientFactory.init(accessToken);
                client = DropboxClientFactory.getClient();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The OAuth token is read only after the link button was pressed. A non-empty token makes
        // Dropbox the default provider and marks the account linked; otherwise the stored state
        // stands (DropboxService unlinks on a refused token while this screen is away).
        islinked = MainAppData.getInstance().getDropboxLinked();
        if (buttonClicked) {
            buttonClicked = false;
            String token = Auth.getOAuth2Token();
            if (token != null && token.length() > 0) {
                MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_DROPBOX);
                MainAppData.getInstance().setDropboxAccessToken(token);
                islinked = true;
            }
        }
        // Saves the possibly new linked flag to MainAppData before the controls are redrawn from
        // it.
        setValues(3, 0);
        initControls();
    }

    private void initAndLoadData(String mAccessToken) {
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("ID")
                .withHttpRequestor(StandardHttpRequestor.INSTANCE)
                .build();

        client = new DbxClientV2(requestConfig, mAccessToken);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for the preference reads and writes in getValues and
        // setValues.
        context = getActivity().getApplicationContext();
        root = inflater.inflate(R.layout.dropbox_settings, null);
        LinearLayout llback = (LinearLayout) root.findViewById(R.id.llback);
        RelativeLayout llTitle = (RelativeLayout) root.findViewById(R.id.ll_title);
        llTitle.setOnClickListener(backClicked);

        btn_link = (Button) root.findViewById(R.id.btn_link);
        btn_link.setOnClickListener(mButtonClicked);
        tvDefaultProviderDescription = (TextView) root.findViewById(R.id.txt_default_provider);
        btn_unlink = (Button) root.findViewById(R.id.btn_unlink);
        btn_unlink.setOnClickListener(mButtonClicked);
        btn_default_provider = (Button) root.findViewById(R.id.btn_default_provider);
        btn_default_provider.setOnClickListener(mButtonClicked);

        cb_leave_copy = (CheckBox) root.findViewById(R.id.dropbox_copy_check);
        cb_leave_copy.setOnCheckedChangeListener(m_checkboxlistener);
        cb_auto_sync = (CheckBox) root.findViewById(R.id.auto_sync_check);
        cb_auto_sync.setOnCheckedChangeListener(m_checkboxlistener);
        cb_fav_sync = (CheckBox) root.findViewById(R.id.dropbox_sync_favorites);
        cb_fav_sync.setOnCheckedChangeListener(m_checkboxlistener);


        llLinkHolder = (RelativeLayout) root.findViewById(R.id.btn_link_holder);

        // Stored values must be loaded before initControls, which draws the controls from these
        // fields.
        getValues();
        initControls();
        return root;
    }

    private void updateDefaultProvideInfo(boolean dropboxUsed) {
        if (dropboxUsed) {
            tvDefaultProviderDescription.setText(R.string.default_desc_dropbox);
            btn_default_provider.setBackgroundResource(R.drawable.ripple_button_green);
            btn_default_provider.setText(R.string.default_cloud_provider);
        } else {
            tvDefaultProviderDescription.setText(R.string.default_desc_not_dropbox);
            btn_default_provider.setBackgroundResource(R.drawable.ripple_button_gray);
            btn_default_provider.setText(R.string.set_default_provider);
        }
    }

    private void initControls() {
        // The listeners are already attached, so each setChecked that changes a box fires
        // m_checkboxlistener and writes that box's value back to preferences.
        cb_auto_sync.setChecked(isautoenabled);
        // All sync options and the default-provider button are enabled only while an account is
        // linked, and the link button only while none is.
        cb_auto_sync.setEnabled(islinked);
        cb_leave_copy.setEnabled(islinked);
        cb_leave_copy.setChecked(leaveCopy);
        cb_fav_sync.setEnabled(islinked);
        // Only DROPBOX_OPTION_FAVORITES checks the box; any other stored option shows it
        // unchecked.
        if (syncOption == Consts.DROPBOX_OPTION_FAVORITES) {
            cb_fav_sync.setChecked(true);
        } else {
            cb_fav_sync.setChecked(false);
        }
        btn_link.setEnabled(!islinked);

        btn_unlink.setEnabled(islinked);
        btn_default_provider.setEnabled(islinked);
        // The link area and the unlink button swap places: linked hides the link holder and shows
        // unlink, and unlinked does the reverse.
        if (islinked) {
            llLinkHolder.setVisibility(View.GONE);
            btn_unlink.setVisibility(View.VISIBLE);
        } else {
            llLinkHolder.setVisibility(View.VISIBLE);
            btn_unlink.setVisibility(View.GONE);
        }

        // The provider label follows the current value in MainAppData, not the
        // defaultCloudProvider field read in getValues.
        if (MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_DROPBOX) {
            updateDefaultProvideInfo(true);
        } else {
            updateDefaultProvideInfo(false);
        }
    }

    /**
     * Missing keys fall back to false for auto sync and leave copy, and to DROPBOX_OPTION_AUTO for
     * the sync option.
     */
    private void getValues() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        islinked = MainAppData.getInstance().getDropboxLinked();
        isautoenabled = pref.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);
        leaveCopy = pref.getBoolean("PREF_DROPBOX_LEAVE_COPY", false);
        syncOption = pref.getInt("PREF_DROPBOX_OPTION_TYPE", Consts.DROPBOX_OPTION_AUTO);
        defaultCloudProvider = MainAppData.getInstance().getCloudProvider();
    }

    // type: 1 leave copy, 2 sync option (value), 3 linked state, 5 auto sync
    private void setValues(int type, int value) {

        // Types 1 and 5 read the checkbox, not value, so the box must already hold the new value.
        // Type 3 writes to MainAppData and leaves this editor empty. Any other type applies an
        // empty edit.
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (type == 1) {
            //clicked leave a copy check box
            settings.putBoolean("PREF_DROPBOX_LEAVE_COPY", cb_leave_copy.isChecked());
        } else if (type == 2) {
            settings.putInt("PREF_DROPBOX_OPTION_TYPE", value);
        } else if (type == 3) {
            MainAppData.getInstance().setDropboxLinked(islinked);
        } else if (type == 5) {
            settings.putBoolean("PREF_DROPBOX_AUTO_SYNC", cb_auto_sync.isChecked());

        }
        SharedPreferencesCompat.apply(settings);

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public boolean match(Fragment f) {
        // Any instance of this class matches, so callers can find an existing settings fragment by
        // its type.
        if (f instanceof DropboxSettingsFragment) {
            return true;
        } else {
            return false;
        }
    }
}
