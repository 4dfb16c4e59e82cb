/*
 * Keeps a static reference to the running Application and sets up the ad wrapper at startup.
 */
package com.belvilio.callrec;

import android.app.Application;

import com.belvilio.lib.ads.AdmobWrapper;

public class CallRecorderApp extends Application {
    private static CallRecorderApp instance;
    private static final String APP_SHORT_NAME = "callrec";
    private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

    public void onCreate() {
        super.onCreate();
        instance = this;
        AdmobWrapper.initAdmobWrapper(APP_SHORT_NAME,ADMOB_PUBLISHER_ID);

        // Loading AsyncTask here runs its static initialisation on the main thread before other
        // code uses it; any failure is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
        }
    }

    public static CallRecorderApp getInstance(){
        return instance;
    }


}
