/*
 * Runs MemoryManager.runCleanup for one folder on a background thread, then notifies a listener on
 * the main thread. Any exception thrown while notifying the listener, including one from a null
 * listener, is caught and dropped. The manager reference is cleared afterwards.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.os.AsyncTask;

public class CleanupRequest extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CleanupRequest";
    private CleanupRequestResultListener mResultListener;
    MemoryManager mm;

    public CleanupRequest(Context context, String folder, CleanupRequestResultListener resultListener, int folderIndex) {
        mResultListener = resultListener;
        mm = new MemoryManager(folder, context, folderIndex);
    }

    @Override
    protected Void doInBackground(Void... params) {
        mm.runCleanup();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            mResultListener.onAsyncRequestComplete(CleanupRequest.this);
        } catch (Exception e) {

        }
        mm = null;
    }

    public interface CleanupRequestResultListener {
        public void onAsyncRequestComplete(CleanupRequest request);
    }
}
