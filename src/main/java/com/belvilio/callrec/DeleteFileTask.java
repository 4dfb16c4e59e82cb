/*
 * Deletes the single Dropbox path given as params[0] off the UI thread and reports back on it. It
 * calls onError with the caught exception, onError(null) when delete returned no metadata, and
 * onUploadComplete otherwise.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

class DeleteFileTask extends AsyncTask<String, Void, Metadata> {

    private Exception mException;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private final Context mContext;

    public interface Callback {
        void onUploadComplete();
        void onError(Exception e);
    }

    DeleteFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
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
            return mDbxClient.files().delete(params[0]);
        } catch (Exception e) {
            // The exception is kept for onPostExecute, which AsyncTask runs after doInBackground
            // returns, so the callback sees it there.
            mException = e;
            e.printStackTrace();
        }

        return null;
    }

}
