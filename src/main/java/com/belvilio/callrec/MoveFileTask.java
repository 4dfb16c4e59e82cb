/*
 * Moves a Dropbox entry off the main thread: execute takes the source path and then the
 * destination, and doInBackground calls files().move. onPostExecute then reports to the optional
 * Callback: onUploadComplete on success, onError with the caught exception, or onError(null) if no
 * metadata came back.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

class MoveFileTask extends AsyncTask<String, Void, Metadata> {

	private final Context 		mContext;
	private final DbxClientV2 	mDbxClient;
	private final Callback 		mCallback;
	private Exception 			mException;

	public interface Callback {
		void onUploadComplete();
		void onError(Exception e);
	}

	MoveFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
		mContext = context;
		mDbxClient = dbxClient;
		mCallback = callback;
	}

	@Override
	protected void onPostExecute(Metadata result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			if (mException != null) {
				mCallback.onError(mException);
			} else if (result == null) {
				mCallback.onError(null);
			} else {
				mCallback.onUploadComplete();
			}
		}
	}

	@Override
	protected Metadata doInBackground(String... params) {
		try {
			return mDbxClient.files().move(params[0], params[1]);
		} catch (Exception e) {
			// Kept for onPostExecute to report; AsyncTask makes this background write visible
			// there.
			mException = e;
			e.printStackTrace();
		}
		return null;
	}
}
