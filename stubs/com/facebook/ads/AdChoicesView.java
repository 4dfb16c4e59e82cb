// Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads, not on Maven Central):
// an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
	public AdChoicesView(Context context) {
		super(context);
	}
}
