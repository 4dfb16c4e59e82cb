// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, not on Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}
}
