/*
 * Chooses which ad provider and keywords to use by reading stored mediation data and substituting
 * defaults. It starts a background refresh through MediationUpdateService when the stored data is
 * older than a given number of hours and the network is usable.
 */
package com.belvilio.lib.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.lib.util.NetworkUtils;

public class MediationWrapper {
	
	public final String appKeyword;
	public String defaultKeywords = AdsSettingsHolder.DEFAULT_KEYWORDS;
	public int defaultPublisher = 0;
	public int publisherCount = 1;
	
	private static final long HOURS_BETWEEN_UPDATES = 8;
	
	public MediationWrapper(String appKeyword, int publisherCount, int defaultPublisher, String defaultKeywords){
		this.appKeyword = appKeyword;
		this.publisherCount = publisherCount; 
		
		if(defaultPublisher >= 0)
			this.defaultPublisher = defaultPublisher;
		
		
		if(!TextUtils.isEmpty(defaultKeywords))
			this.defaultKeywords = defaultKeywords;
	}
	
	public MediationData getMediationData(Context context)
	{
		MediationData mediationData = MediationSettingsHolder.getMediationData(context);
	
		// With the next check, this keeps provider within 0..publisherCount-1. For example, with
		// publisherCount 3, both a stored 5 and the unset -1 become defaultPublisher.
		if(mediationData.provider < 0){
			mediationData.provider = defaultPublisher;
		}
		
		if(mediationData.provider >= publisherCount){
			mediationData.provider = defaultPublisher;
		}
		
		if(TextUtils.isEmpty(mediationData.keywords)){
			mediationData.keywords = defaultKeywords;
		}
		
		return mediationData;
	}
	
	public void getNewMediationData(Context context, long hoursBetweenUpdate){
			
		if(!newDataRequred(context, hoursBetweenUpdate)){
			return;
		}

		if (!NetworkUtils.isNetworkOK(context)) {
			return;
		}

		MediationUpdateService.runThisService(context, appKeyword);
	}
	
	public void getNewMediationData(Context context)
	{
		getNewMediationData(context, HOURS_BETWEEN_UPDATES);
	}
	
	private boolean newDataRequred(Context context, long hoursBetweenUpdate){
		
		long lastUpdate = MediationSettingsHolder.getKeywordsDate(context);
		
		if(lastUpdate <= 0){
			return true;
		}
		
		// Elapsed milliseconds are rounded down to whole hours. With an 8-hour interval, an update
		// 7h59m ago gives 7 and no refresh, while exactly 8h gives 8 and starts one.
		if(hoursBetweenUpdate <= (System.currentTimeMillis() - lastUpdate) / (1000 * 60 * 60)){
			return true;
		}
		
		return false;
	}	
}
