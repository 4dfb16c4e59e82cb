package com.belvilio.lib.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilio.lib.rest.RequestMethod;
import com.belvilio.lib.rest.RestClient;

/**
 * Service that queries for keywords used for targeting Ads.
 */
public class AdUpdateService extends Service implements Runnable {

	private static Object sLock = new Object();
	private static boolean sThreadRunning = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		synchronized (sLock) {
			// start our thread if not already running
			if (!sThreadRunning) {
				sThreadRunning = true;
				new Thread(this).start();
			}
		}
	}

	@Override
	public void run() {
		try {
			// request the keywords from the server
			RestClient client = new RestClient(AdmobWrapper.KEYWORD_URL
					.toString());			
			client.Execute(RequestMethod.GET);
			
			if(client.getResponseCode() == 200){
				AdsSettingsHolder.setKeywords(this, client.getResponse());				
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		sThreadRunning = false;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
