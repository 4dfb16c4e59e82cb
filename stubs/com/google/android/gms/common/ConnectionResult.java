// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base).
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    // The stand-in has no sign-in screen to resolve a failure with.
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
