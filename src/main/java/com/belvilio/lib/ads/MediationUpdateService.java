/*
 * Fetches the ad provider and keywords from a mediation server on an IntentService worker thread
 * and stores the JSON result through MediationSettingsHolder. runThisService acquires a shared
 * partial wake lock before it starts the service, so the device stays awake until the request
 * ends. onHandleIntent releases that lock in a finally block on every exit path. The request URL
 * carries the app keyword name and the installed package's version name.
 */
package com.belvilio.lib.ads;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvilio.lib.rest.RequestMethod;
import com.belvilio.lib.rest.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Service that queries for the ad provider and keywords used for targeting Ads.
 */
public class MediationUpdateService extends IntentService {

	private static final String TAG = "MediationUpdateService";

	private static final String APP_KEYWORD_NAME = "app_keyword_name_key";
	private static final String WAKELOCK_KEY = "MEDAITION_DATA_UPDATE_SERVICE_WAKE_LOCK";
	
	private static final String MEDIATION_URL_BASE = "http://ads.sample-host.example/adprovider?";
	private static final String PARAM_APP_NAME = "appname=";
	private static final String PARAM_VERSION = "version=";
	
	private static PowerManager.WakeLock sWakeLock;
	private static final Object LOCK = MediationUpdateService.class;

	/**
	 * The wake lock is created once under LOCK and then reused. Wake locks count references by
	 * default, so each call's acquire is matched by the single release done after its intent is
	 * handled.
	 */
	public static void runThisService(Context context, String appKeywordName) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);

				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
			}
		}

		sWakeLock.acquire();

		Intent runService = new Intent(context, MediationUpdateService.class);
		runService.putExtra(APP_KEYWORD_NAME, appKeywordName);
		context.startService(runService);
	}

	static void releaseWakeLock() {
		synchronized (LOCK) {
			if (sWakeLock != null && sWakeLock.isHeld()) {
				sWakeLock.release();
			}
		}
	}

	public MediationUpdateService() {
		super("MediationUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {

			String app_keyword_name = intent.getStringExtra(APP_KEYWORD_NAME);

			// An absent or empty name returns before any request, and the finally block still
			// releases the wake lock.
			if (app_keyword_name == null || app_keyword_name.length() == 0) {
				return;
			}

			String mediationURL = getMediationURL(app_keyword_name);

			if (mediationURL == null) {
				return;
			}

			RestClient client = new RestClient(mediationURL);
			client.Execute(RequestMethod.GET);

			String response;
			if (client.getResponseCode() == 200) {
				response = client.getResponse();

				// A 200 response with a body is parsed as JSON. A malformed body throws into the
				// catch below and leaves the stored data unchanged.
				if (!TextUtils.isEmpty(response)) {
					MediationData m = new MediationData(response);
					MediationSettingsHolder.setMediationData(getApplicationContext(), m);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "onHandleIntent", e);
		}
		finally{
			releaseWakeLock();	
		}
	}
	
	/**
	 * Both values are URL-encoded; for example, name "my app" with version 1.2 gives
	 * "...adprovider?appname=my+app&version=1.2". Any failure returns null, which stops the
	 * request.
	 */
	public  String getMediationURL(String appKeywordName)
	{
		try {
			return MEDIATION_URL_BASE + PARAM_APP_NAME + URLEncoder.encode(appKeywordName, "utf-8") + "&" + PARAM_VERSION + URLEncoder.encode(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getMediationURL", e);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getMediationURL", e);
		} catch (Exception e){
			Log.e(TAG, "", e);
		}
		
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
