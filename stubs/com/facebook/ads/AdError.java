// Stand-in for Facebook Audience Network's AdError (com.facebook.ads, not on Maven Central).
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError("the stand-in serves no ad");

	private final String errorMessage;

	private AdError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
