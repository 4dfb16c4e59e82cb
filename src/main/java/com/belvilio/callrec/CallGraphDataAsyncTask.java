/*
 * Fetches summarized call data for one week offset on a background thread through CallDataManager,
 * then hands the list to a callback on the main thread.
 */
package com.belvilio.callrec;

import android.os.AsyncTask;

import java.util.ArrayList;

public class CallGraphDataAsyncTask extends AsyncTask<Integer, String, ArrayList<SummarizedCallGraphData>> {

    private final String TAG = "CallRecorder";

    int mWeekOffset;
    CallGraphDataCallback mCallback;

    public CallGraphDataAsyncTask(CallGraphDataCallback callback, int weekOffset){
        this.mCallback = callback;
        mWeekOffset = weekOffset;
    }

    public interface CallGraphDataCallback {
        void onDataFetchComplete(ArrayList<SummarizedCallGraphData> graphDatum);
    }

    @Override
    protected ArrayList<SummarizedCallGraphData> doInBackground(Integer... vals) {

        // The varargs passed to execute are ignored; the offset given to the constructor decides
        // which week is read.
        return CallDataManager.getInstance().getCalls(mWeekOffset);
    }

    @Override
    protected void onPostExecute(ArrayList<SummarizedCallGraphData> result) {
        super.onPostExecute(result);

        if (mCallback != null) {
            mCallback.onDataFetchComplete(result);

        }

    }
}
