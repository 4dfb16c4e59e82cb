/*
 * Holds one row's image, text and layout views, plus an id, a TranslateAnimation and a
 * registeredForAdInteraction flag that starts false.
 */
package com.belvilio.callrec;

import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecItemViewHolder {
	 ImageView AvatarImage, row_bar, call_type;
	 TextView user_name, phone_number, call_date, call_duration, HeaderTitle, firstLetter, secondLetter, dayHeadeTitle ;
	 int id;
	 RelativeLayout callRowHolder, callHeaderHolder, row_back, checkHolder;
	 ImageView cloud, noteImageView;
	 TranslateAnimation translateAnim;
	 boolean registeredForAdInteraction = false;
}
