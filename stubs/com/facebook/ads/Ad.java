// Stand-in for Facebook Audience Network's Ad (com.facebook.ads, not on Maven Central).
package com.facebook.ads;

public interface Ad {
}
