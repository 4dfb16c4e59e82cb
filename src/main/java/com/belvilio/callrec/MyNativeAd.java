/*
 * Holds the views and the Facebook NativeAd that make up one native ad row, plus a registered flag
 * and an index. It has no behaviour of its own.
 */
package com.belvilio.callrec;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public class MyNativeAd {
	
	boolean                 registered;
	RelativeLayout 	        adHolder;
	AdChoicesView 	        adChoicesView;
	FrameLayout				adChoicesHolder;
	ImageView  				adIcon;
	TextView 				adTitle;
	TextView     		    adSubtitle;
	NativeAd				fbNativeAd;
	View                    convertView;
	int                     index;
	
	/**
	 * Clears the flag and the view and ad references. adChoicesHolder and index keep their
	 * defaults of null and 0.
	 */
	public MyNativeAd() {
		
		registered = false;
		adHolder = null;
		adChoicesView = null;
		adIcon = null;
		adTitle = null;
		adSubtitle = null;
		fbNativeAd = null;
		convertView = null;
	}

}
