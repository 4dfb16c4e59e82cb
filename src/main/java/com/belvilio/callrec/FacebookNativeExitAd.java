/*
 * Singleton holder for the one Facebook native ad used by the exit dialog. As the ad's AdListener
 * it keeps the ad when it loads, getNativeAd returns it only while the loaded flag is set, and
 * resetAd clears both so later calls get null.
 */
package com.belvilio.callrec;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeExitAd implements AdListener {


    private static FacebookNativeExitAd instance;

    private NativeAd nativeAd;
    private boolean adLoaded = false;

    public static FacebookNativeExitAd getInstance() {
        if (instance == null) {
            instance = new FacebookNativeExitAd();
        }
        return instance;
    }

    /**
     * The private constructor makes getInstance the only way to obtain the object.
     */
    private FacebookNativeExitAd() {
    }

    public boolean isAdLoaded() {
        return adLoaded;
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

    /**
     * The loaded ad is kept and handed out. A load error leaves both as they were.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        // The cast succeeds only when this listener is attached to a NativeAd; any other Ad type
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
