/*
 * Persists the mediation result (provider index, keywords and last-update time) in its own private
 * preference file. That file is separate from the default preferences AdsSettingsHolder uses, even
 * though the keyword and date key names match. MediationUpdateService writes it through
 * setMediationData, and MediationWrapper reads it back to fill in defaults and to decide when to
 * fetch again. Readers fall back to the defaults below on a null context or on any exception, and
 * writers then store nothing.
 */
package com.belvilio.lib.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvilio.lib.util.SharedPreferencesCompat;

public class MediationSettingsHolder {
	/**
	 * Null keywords and provider -1 mean nothing is stored yet; MediationWrapper replaces both
	 * with its own defaults.
	 */
	private static final String DEFAULT_KEYWORDS = null;
	private static final int DEFAULT_PROVIDER = -1;
	
	private final static String AD_KEYWORDS_DATE = "ad_keywords_date";
	private final static String AD_KEYWORDS_KEY = "ad_keywords";
	private final static String AD_PROVIDER_KEY = "ad_provider";
	private final static String AD_PREFERENCE_NAME = "ad_mediation_preference_store";
	
	private static final String TAG = "MediationSettingsHolder";
	
	/**
	 * Opened once from the first context passed in, then shared by every later call.
	 */
	private static SharedPreferences settings;
	
	public static SharedPreferences getSettings(Context context){
		if(settings == null){
			settings = context.getSharedPreferences(AD_PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		
		return settings;		
	}
	
	public static MediationData getMediationData(Context context){
		if(context == null){
			return new MediationData(DEFAULT_PROVIDER, DEFAULT_KEYWORDS);
		}
		
		try{
			SharedPreferences s = getSettings(context);
			return new MediationData(s.getInt(AD_PROVIDER_KEY, DEFAULT_PROVIDER), s.getString(AD_KEYWORDS_KEY, DEFAULT_KEYWORDS));
		}
		catch(Exception e){
			Log.e(TAG, "getKeywords", e);
		}
		
		return new MediationData(DEFAULT_PROVIDER, DEFAULT_KEYWORDS);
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
			Log.e(TAG, "getKeywords", e);
		}
		
		return DEFAULT_KEYWORDS;
	}	
	
	public static int getProvider(Context context)
	{
		if(context != null){
			try{
				return getSettings(context).getInt(AD_PROVIDER_KEY, DEFAULT_PROVIDER);			
			}
			catch(Exception e){
				Log.e(TAG, "getProvider", e);
			}
		}
		
		return DEFAULT_PROVIDER;
	}	
	
	public static void setKeywordsDate(Context context)
	{
		if(context == null){
			return;
		}
		
		try{
			SharedPreferences.Editor e = getSettings(context).edit();
			e.putLong(AD_KEYWORDS_DATE, System.currentTimeMillis());
			SharedPreferencesCompat.apply(e);
		}
		catch(Exception e){
			Log.e(TAG, "setKeywordsDate", e);
		}
	}		
	
	public static void setKeywords(Context context, String keywords)
	{
		if(context == null){
			return;
		}
		
		try{
			SharedPreferences.Editor e = getSettings(context).edit();
			e.putString(AD_KEYWORDS_KEY, keywords.trim());
			e.putLong(AD_KEYWORDS_DATE, System.currentTimeMillis());
			SharedPreferencesCompat.apply(e);
		}
		catch(Exception e){
			Log.e(TAG, "setKeywords", e);
		}
	}	
	
	/**
	 * Writes provider, keywords and a fresh timestamp in one edit, so MediationWrapper's interval
	 * check measures from this call.
	 */
	public static void setMediationData(Context context, MediationData data)
	{
		if(context == null){
			return;
		}
		
		try{
			SharedPreferences.Editor e = getSettings(context).edit();
			e.putString(AD_KEYWORDS_KEY, data.keywords);
			e.putInt(AD_PROVIDER_KEY, data.provider);
			e.putLong(AD_KEYWORDS_DATE, System.currentTimeMillis());
			SharedPreferencesCompat.apply(e);
		}
		catch(Exception e){
			Log.e(TAG, "setKeywords", e);
		}
	}	
	
	/**
	 * Returns 0 when nothing was ever saved, which MediationWrapper treats as a need to fetch at
	 * once.
	 */
	public static long getKeywordsDate(Context context){
		if(context == null){
			return 0;
		}
		
		try{
			return getSettings(context).getLong(AD_KEYWORDS_DATE, 0);
		}
		catch(Exception e){
			Log.e(TAG, "getKeywordsDate", e);
		}
		
		return 0;
	}	
}
