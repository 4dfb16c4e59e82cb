/*
 * Exit confirmation dialog that shows an AdMob banner and reports the user's choice as its
 * activity result. The result starts as RESULT_CANCELED; OK sets RESULT_OK and resets the shared
 * FacebookNativeExitAd before finishing, while cancel keeps RESULT_CANCELED. The layout is chosen
 * by display height in dp.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvilio.lib.util.ScreenConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ExitDialogActivity extends Activity {

    public final static String TAG = "ExitDialogActivity";
    public static final String ADMOB_BANNER_EXIT_UNIT_ID = "";
    ImageView banner;
    private AdView mAdView;
    ISettingsFragment contentFragment = null;

    View.OnClickListener mClickCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }

    };
    View.OnClickListener mClickOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            // Clears the shared exit ad, so FacebookNativeExitAd.getNativeAd returns null until it
            // is set again.
            FacebookNativeExitAd.getInstance().resetAd();
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the default first means a back press, or any close other than OK, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Point p = ScreenConfiguration.getDisplaySizeDp(this);
        // Heights above 400 dp get exit_dialog_fixed and 400 dp or less get the landscape layout,
        // so a 360 dp tall screen uses exit_dialog_fixed_land; both layouts must contain adView,
        // cancel_button and ok_button.
        if (p.y > 400) {
            setContentView(R.layout.exit_dialog_fixed);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            setContentView(R.layout.exit_dialog_fixed_land);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        findViewById(R.id.cancel_button).setOnClickListener(mClickCancel);
        findViewById(R.id.ok_button).setOnClickListener(mClickOk);
    }
}
