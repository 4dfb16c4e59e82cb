// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads, not on Maven Central):
// an empty view that serves no ad and so takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	// No listener is set by the callers, so a request just leaves the view empty.
	public void loadAd(AdRequest request) {}
}
