/*
 * Wraps RestClient in one GET call that returns the status code and body together and never
 * throws.
 */
package com.belvilio.callrec;

import android.util.Log;

import com.belvilio.lib.rest.RequestMethod;
import com.belvilio.lib.rest.RestClient;

/**
 * Downloads a URL's text; a failure is a response with a status other than 200.
 */
public class RestDownloader {
	private final String TAG = "CallRecorder";

	public static class DownloadResponse {
		public int statusCode;
		public String strJson;
	}

	public DownloadResponse urlGet(String url) {
		DownloadResponse res = new DownloadResponse();
		try {
			RestClient client = new RestClient(url);
			client.Execute(RequestMethod.GET);
			res.statusCode = client.getResponseCode();
			res.strJson = client.getResponse();
		} catch (Exception e) {
			Log.e(TAG, "urlGet " + url, e);
			// -1 stands for a request that threw before any status arrived, and strJson then stays
			// null.
			res.statusCode = -1;
		}
		return res;
	}
}
