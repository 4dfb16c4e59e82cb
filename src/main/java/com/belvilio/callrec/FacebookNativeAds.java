/*
 * Process-wide holder for a batch of Facebook native ads. loadAds creates a NativeAdsManager
 * asking for adsToLoad ads and registers this object as its listener. onAdsLoaded wraps each
 * unique ad in a MyNativeAd with its index, marks the batch ready and sends a local
 * NATIVE_ADS_LIST_LOADED broadcast. getNextAd hands ads out in turn and getAdAtPosition by index,
 * and both return null until a batch is ready.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;

public class FacebookNativeAds implements NativeAdsManager.Listener {
    public final static String TAG = "FacebookNativeAds";
    private static FacebookNativeAds fna;
    boolean adsReady = false;
    Context ctx;
    NativeAdsManager manager;
    ArrayList<MyNativeAd> myNativeAdList;
    int count;
    public String placementId;
    private int adsToLoad = 5;
    private int currentAd = 0;
    LayoutInflater mInflater;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static FacebookNativeAds getInstance() {
        if (fna == null) {
            Log.v(TAG, "Creating new instance of FacebookNativeAds");
            fna = new FacebookNativeAds();
        } else {
            Log.v(TAG, "NOT Creating new instance of FacebookNativeAds");
        }
        return fna;
    }

    public void loadAds(Context ctx, String placementId) {
        this.placementId = placementId;
        // Each call replaces the manager and the stored context; the broadcast later uses that
        // context.
        manager = new NativeAdsManager(ctx, placementId, adsToLoad);
        this.ctx = ctx;
        manager.setListener(this);
        mInflater = LayoutInflater.from(ctx);
        manager.loadAds();
    }

    public void clearAds() {
        // Only the ready flag is cleared; the list is kept, but both getters return null until the
        // next load.
        adsReady = false;
    }

    @Override
    public void onAdError(AdError error) {
        Log.e(TAG, "Error loading ads:" + error.getErrorMessage());
        adsReady = false;
    }

    @Override
    public void onAdsLoaded() {
        try {
            count = manager.getUniqueNativeAdCount();
            // A batch of zero ads leaves the previous list, cursor and ready flag unchanged, and
            // no broadcast is sent.
            if (count != 0) {
                myNativeAdList = new ArrayList<MyNativeAd>();
                currentAd = 0;
                adsReady = true;
                for (int i = 0; i < count; i++) {
                    MyNativeAd ad = new MyNativeAd();
                    ad.fbNativeAd = manager.nextNativeAd();
                    ad.index = i;
                    myNativeAdList.add(ad);
                }
                sendBroadcast();
                Log.e(TAG, "AdsLoaded, count:" + count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MyNativeAd getNextAd() {
        if (!adsReady) {
            return null;
        }
        // The cursor wraps around: with 3 ads, successive calls return indexes 0, 1, 2, 0, 1.
        if (currentAd >= myNativeAdList.size()) currentAd = 0;
        return myNativeAdList.get(currentAd++);
    }

    public MyNativeAd getAdAtPosition(int position) {
        if (adsReady) {
            // position must lie between 0 and count minus 1, otherwise ArrayList.get throws
            // IndexOutOfBoundsException.
            return myNativeAdList.get(position);
        }
        return null;
    }

    private void sendBroadcast() {
        Intent intent = new Intent(Consts.NATIVE_ADS_LIST_LOADED);
        // Receivers get the extra ad_status_change set to 1.
        intent.putExtra("ad_status_change", 1);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
}
