// Stand-in for com.viksaa.sssplash.lib.model.ConfigSplash (not on Maven Central): the splash
// settings. AwesomeSplash shows the background, logo and title; the reveal, path and animation
// technique settings are accepted and not drawn.
package com.viksaa.sssplash.lib.model;

import com.daimajia.androidanimations.library.Techniques;

public class ConfigSplash {
	private int backgroundColor = android.R.color.white;
	private int logoSplash;
	private String titleSplash = "";
	private int titleTextColor = android.R.color.black;
	private float titleTextSize = 30f;
	private int animLogoSplashDuration = 1000;
	private int animTitleDuration = 1000;

	public void setBackgroundColor(int colorRes) { backgroundColor = colorRes; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setLogoSplash(int drawableRes) { logoSplash = drawableRes; }
	public int getLogoSplash() { return logoSplash; }
	public void setTitleSplash(String title) { titleSplash = title; }
	public String getTitleSplash() { return titleSplash; }
	public void setTitleTextColor(int colorRes) { titleTextColor = colorRes; }
	public int getTitleTextColor() { return titleTextColor; }
	public void setTitleTextSize(float sp) { titleTextSize = sp; }
	public float getTitleTextSize() { return titleTextSize; }
	public void setAnimLogoSplashDuration(int ms) { animLogoSplashDuration = ms; }
	public int getAnimLogoSplashDuration() { return animLogoSplashDuration; }
	public void setAnimTitleDuration(int ms) { animTitleDuration = ms; }
	public int getAnimTitleDuration() { return animTitleDuration; }

	/**
	 * These setters have empty bodies and keep no value, so nothing can read them back; the
	 * library's ConfigSplash stores each setting for its animations.
	 */
	public void setAnimCircularRevealDuration(int ms) {}
	public void setRevealFlagX(int flag) {}
	public void setRevealFlagY(int flag) {}
	public void setAnimLogoSplashTechnique(Techniques technique) {}
	public void setOriginalHeight(int height) {}
	public void setOriginalWidth(int width) {}
	public void setAnimPathStrokeDrawingDuration(int ms) {}
	public void setPathSplashStrokeSize(int size) {}
	public void setPathSplashStrokeColor(int colorRes) {}
	public void setAnimPathFillingDuration(int ms) {}
	public void setPathSplashFillColor(int colorRes) {}
	public void setAnimTitleTechnique(Techniques technique) {}
}
