// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads, not on Maven Central):
// serves no ad; each load reports onAdError(AdError.NO_FILL) on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
	private Listener listener;

	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError error);
	}

	public NativeAdsManager(Context context, String placementId, int numAdsRequested) {}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onAdError(AdError.NO_FILL);
			}
		});
	}

	public int getUniqueNativeAdCount() {
		return 0;
	}

	public NativeAd nextNativeAd() {
		return null;
	}
}
