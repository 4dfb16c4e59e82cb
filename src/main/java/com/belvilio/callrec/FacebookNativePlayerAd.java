/*
 * Singleton holder for one Facebook native ad on the player screen, using the same pattern as the
 * exit ad. It keeps the ad when notified of a load, getNativeAd returns it only while the loaded
 * flag is set, and resetAd clears both. Error, click and impression callbacks change nothing.
 */
package com.belvilio.callrec;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativePlayerAd implements AdListener {
    private static FacebookNativePlayerAd instance;

    private NativeAd nativeAd;
    private boolean adLoaded = false;

    public static FacebookNativePlayerAd getInstance() {
        if (instance == null) {
            instance = new FacebookNativePlayerAd();
        }
        return instance;
    }

    private FacebookNativePlayerAd() {
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void loadAd(Context ctx) {
    }

    public void resetAd() {
        adLoaded = false;
        nativeAd = null;
    }

    public NativeAd getNativeAd() {

        if (adLoaded) {
            return nativeAd;
        } else
            return null;
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The cast requires the ad that reports the load to be a NativeAd; any other Ad type
        // throws ClassCastException.
        nativeAd = (NativeAd) ad;
        adLoaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
