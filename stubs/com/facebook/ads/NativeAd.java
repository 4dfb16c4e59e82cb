// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads, not on Maven Central):
// the callers only hold it; the stand-ins never serve one.
package com.facebook.ads;

public class NativeAd implements Ad {
}
