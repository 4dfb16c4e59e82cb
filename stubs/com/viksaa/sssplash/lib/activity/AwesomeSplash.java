// Stand-in for com.viksaa.sssplash.lib.activity.AwesomeSplash (not on Maven Central): shows the
// configured logo and title on the background colour, then calls animationsFinished() once the
// longer of the logo and title durations has passed.
package com.viksaa.sssplash.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finished = new Runnable() {
		@Override
		public void run() {
			// A splash already leaving (e.g. after its ad listener finished it) stays quiet.
			if (!isFinishing()) animationsFinished();
		}
	};

	public abstract void initSplash(ConfigSplash configSplash);

	public abstract void animationsFinished();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigSplash config = new ConfigSplash();
		initSplash(config);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(getResources().getColor(config.getBackgroundColor()));
		if (config.getLogoSplash() != 0) {
			ImageView logo = new ImageView(this);
			logo.setImageResource(config.getLogoSplash());
			root.addView(logo);
		}
		TextView title = new TextView(this);
		title.setText(config.getTitleSplash());
		title.setTextColor(getResources().getColor(config.getTitleTextColor()));
		title.setTextSize(config.getTitleTextSize());
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		setContentView(root);

		handler.postDelayed(finished, Math.max(config.getAnimLogoSplashDuration(), config.getAnimTitleDuration()));
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(finished);
		super.onDestroy();
	}
}
