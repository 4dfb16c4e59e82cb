// Stand-in for Crashlytics (com.crashlytics.android, not on Maven Central): writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
