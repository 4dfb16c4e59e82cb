/*
 * Stores ad targeting keywords and the time they were last saved in the app's default shared
 * preferences. AdmobWrapper reads them and AdUpdateService writes them. Every accessor gives a
 * fallback (the default keywords or 0) on a null context or on any exception, instead of throwing.
 */
package com.belvilio.lib.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdsSettingsHolder {
	public final static String AD_KEYWORDS_KEY = "ad_keywords";
	public final static String DEFAULT_KEYWORDS = "Android application";
	public final static String AD_KEYWORDS_DATE = "ad_keywords_date";
	
	/**
	 * Created on first use from the application context, so later calls reuse that same instance
	 * whatever context they pass.
	 */
	private static SharedPreferences settings;
	
	public static SharedPreferences getSettings(Context context){
		if(settings == null){
			settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		}
		
		return settings;		
	}
	
	public static String getKeywords(Context context)
	{
		if(context == null){
			return DEFAULT_KEYWORDS;
		}
		
		try{
			return getSettings(context).getString(AD_KEYWORDS_KEY, DEFAULT_KEYWORDS);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return DEFAULT_KEYWORDS;
	}		
	
	public static void setKeywordsDate(Context context)
	{
		if(context == null){
			return;
		}
		
		try{
			SharedPreferences.Editor e = getSettings(context).edit();
			e.putLong(AD_KEYWORDS_DATE, System.currentTimeMillis());
			e.commit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	/**
	 * Trims the text and stamps the current time in one commit, which lets
	 * AdmobWrapper.getNewKeywords skip another fetch on the same day. A null keywords string fails
	 * inside the try, so nothing is stored.
	 */
	public static void setKeywords(Context context, String keywords)
	{
		if(context == null){
			return;
		}
		
		try{
			SharedPreferences.Editor e = getSettings(context).edit();
			e.putString(AD_KEYWORDS_KEY, keywords.trim());
			e.putLong(AD_KEYWORDS_DATE, System.currentTimeMillis());
			e.commit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	public static long getKeywordsDate(Context context){
		if(context == null){
			return 0;
		}
		
		try{
			return getSettings(context).getLong(AD_KEYWORDS_DATE, 0);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}	
}
