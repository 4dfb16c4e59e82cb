package com.belvilio.lib.ads;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.belvilio.lib.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static methods to extract utility methods for admob
 * 
 * Make sure to initialize this at application startup
 * 
 * <i>initAdmobWrapper</i>
 */
public class AdmobWrapper {
	
	public static CharSequence KEYWORD_URL =  "http://cms.sample-host.example/keywords/q/cdw";
	public final static String KEYWORD_URL_BASE =	"http://cms.sample-host.example/keywords/q/";	
	public static String ADMOB_PUBLISHER_ID = null;
	
	/**
	 * Initialize AdmobWrapper
	 * 
	 * This should be called from an application.onCreate or activity.onCreate
	 * 
	 * @param appKeyword The keyword used to find proper keywords 
	 * @param publisherId The assigned admob publisher id
	 */
	public static void initAdmobWrapper(CharSequence appKeyword, String publisherId)
	{
		KEYWORD_URL = KEYWORD_URL_BASE + appKeyword;
		ADMOB_PUBLISHER_ID = publisherId;
	}

	/**
	 * Gets the keywords used for Admob as a set for an AdRequest instance.
	 * 
	 * @param context
	 *            the calling context
	 * @return The keywords as a set, or null if there are none
	 */
	static public Set<String> getKeywords(Context context) {
		String keywordString = AdsSettingsHolder.getKeywords(context);
		
		if(keywordString.length() == 0){
			return null;
		}

		Set<String> ret = new HashSet<String>();

		StringTokenizer st = new StringTokenizer(keywordString, " ", false);

		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();

			if (s.length() != 0) {
				ret.add(s);
			}
		}
		
		if(ret.size() == 0){
			return null;
		}

		return ret;
	}

	/**
	 * Gets new keywords from the server, returns immediately so network
	 * communication will not block main thread
	 * 
	 * @param context
	 */
	static public void getNewKeywords(Context context) {
		long lastUpdate = AdsSettingsHolder.getKeywordsDate(context);
		Context appContext = context.getApplicationContext();

		if (DateUtils.isToday(lastUpdate)) {
			return;
		}

		if (!NetworkUtils.isNetworkOK(appContext)) {
			return;
		}

		Intent i = new Intent(appContext, AdUpdateService.class);
		appContext.startService(i);
	}
}
