/*
 * Fetches a JSON config from a fixed URL on a background thread using RestDownloader. Only on HTTP
 * 200 does it parse the body and copy three integer flags into the MainAppData singleton. Other
 * outcomes are just logged. doInBackground returns null on every path, so onPostExecute gets no
 * result.
 */
package com.belvilio.callrec;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class AdParamsAsyncTask extends AsyncTask<String, String, String> {
	private String URL = "http://config.example/scal.txt";
	private final String TAG = "CallRecorder";
	
	@Override
	protected String doInBackground(String... args) {
		RestDownloader downloader = new RestDownloader();
		
		RestDownloader.DownloadResponse res = downloader.urlGet(URL);

		String json_string = "";
		int statuscode = res.statusCode;
		JSONObject json_obj;
		
		try {
			// Any status other than 200, including a failed request, leaves MainAppData unchanged.
			if (statuscode == 200) {
				json_string = res.strJson;
			    json_obj = new JSONObject(json_string);
			    Log.i(TAG, "Received Ad Data:" + json_string);
			    // A body that is not valid JSON throws in the JSONObject constructor and is caught
			    // below, so nothing is applied.
			    parseData(json_obj);
			} else {
				Log.e(TAG, "Received Ad Data Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private void parseData(JSONObject json_obj) {
		int uselist;
		int useexit;
		int useplayer;
		
		try {
			// getInt throws on a missing or non-numeric key, and the catch ends the method, so
			// later keys are skipped; if "useexit" is absent, "useplayer" is never read.
			uselist = json_obj.getInt("uselist");
			// Values outside the allowed range are ignored, and the stored setting is kept.
			if (uselist >= 0 && uselist <= 1) {
				Log.i(TAG, "Setting uselist to:" + uselist);
				MainAppData.getInstance().setUseAdsInList(uselist);
			}
			useexit = json_obj.getInt("useexit");
			if (useexit >= 0 && useexit <= 2) {
				Log.i(TAG, "Setting useExit to:" + useexit);
				MainAppData.getInstance().setUseExitDialog(useexit);
			}
			useplayer = json_obj.getInt("useplayer");
			if (useplayer >= 0 && useplayer <= 2) {
				Log.i(TAG, "Setting usePlayer to:" + useplayer);
				MainAppData.getInstance().setUsePlayerAd(useplayer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
