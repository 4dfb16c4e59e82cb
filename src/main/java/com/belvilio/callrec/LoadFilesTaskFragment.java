/*
 * Loads the recordings of one folder on a background thread into a shared per-index list, putting
 * a date header row before each run of files from a new calendar day, then tells the attached
 * activity which index finished. loadFiles stores the application context and starts a task; the
 * task calls loadRecordingsFromDir, which clears the FileListData list and last timestamp for that
 * index before walking the files, and checkforheader decides each file's header. The fragment
 * retains itself, so a running task outlives activity recreation, and onAttach/onDetach swap the
 * callback it reports to.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

public class LoadFilesTaskFragment extends Fragment {
    /** This Fragment manages a single background task and retains itself across configuration changes. */

    public final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

    public static final String TAG = "LoadFilesTaskFragment";
    /**
     * Set in loadFiles before the task starts; checkforheader needs it for string resources and
     * date formatting on the worker thread.
     */
    private Context m_context = null;

    /**
     * Callback interface through which the fragment can report the task's
     * results back to the Activity.
     */
    public static interface AsyncRequestFileLoadListener {
        /**
         * result is always true as sent by the task; aindex names the list that was reloaded.
         */
        void onAsyncRequestComplete(boolean result, int aindex);
    }

    /**
     * Null between onDetach and the next onAttach; onPostExecute then skips the report but still
     * clears the dirty flag.
     */
    private AsyncRequestFileLoadListener mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its running task, across configuration changes; onAttach
        // binds the new activity as listener.
        setRetainInstance(true);
    }

    /**
     * Each call starts a new task; because loadRecordingsFromDir is synchronized on this fragment,
     * overlapping loads run one after another, not interleaved.
     */
    public void loadFiles(int aindex, String afolder) {

    	m_context = CallRecorderApp.getInstance().getApplicationContext();
    	AsyncTaskParam param = new AsyncTaskParam();
    	param.index = aindex;
    	param.folder = afolder;
        // Only params[0] is read by doInBackground; the extra null element is ignored.
        new LoadingFilesAsyncTask().execute(param, null);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement the listener.
        mCallbacks = (AsyncRequestFileLoadListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private class LoadingFilesAsyncTask
            extends AsyncTask<AsyncTaskParam, String, Boolean> {
		/**
		 * Kept on the task so onPostExecute reports and marks the same index that was loaded.
		 */
		int mIndex; 
		String mFolder;
        @Override
        protected Boolean doInBackground(AsyncTaskParam... params) {

        	mIndex = params[0].index; 
        	mFolder = params[0].folder; 
        	loadRecordingsFromDir(mIndex, mFolder);
        	// True even when loading failed, since loadRecordingsFromDir catches and logs its own
        	// exceptions.
        	return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Report the result of the operation to the Activity.
        	try
        	{
                if (mCallbacks != null) {
                	mCallbacks.onAsyncRequestComplete(result, mIndex);
                }
        		FileListData.setdataDirty(mIndex, false);
        	}
        	catch (Exception ex)
        	{
        		
        	}
        }
    }

    /**
     * Compares year and day-of-year in the default time zone, so 23:59 and 00:01 of the next day
     * differ although two minutes apart. The java.sql.Date objects work here because they are
     * java.util.Date subclasses.
     */
    public static boolean isSameDay( long t1, long t2 )
    {
    	Calendar nowcal = Calendar.getInstance();
    	Calendar newscal = Calendar.getInstance();
    	
    	java.util.Date dd1, dd2;
    	dd1 = new Date(t1);
    	dd2 = new Date(t2);
    	nowcal.setTime( dd1 );
    	newscal.setTime( dd2 );
    	
    	return (nowcal.get(Calendar.YEAR) == newscal.get(Calendar.YEAR) &&
                nowcal.get(Calendar.DAY_OF_YEAR) == newscal.get(Calendar.DAY_OF_YEAR));
	}	
    
    public static boolean isToday( long datetime )
    {
    	Calendar nowcal = Calendar.getInstance();
    	Calendar newscal = Calendar.getInstance();
    	
    	java.util.Date dd1, dd2;
    	dd1 = new Date(datetime);
    	dd2 = new Date(System.currentTimeMillis());
    	nowcal.setTime( dd1 );
    	newscal.setTime( dd2 );
    	
    	return (nowcal.get(Calendar.YEAR) == newscal.get(Calendar.YEAR) &&
                nowcal.get(Calendar.DAY_OF_YEAR) == newscal.get(Calendar.DAY_OF_YEAR));
    }
	/**
	 * True when tlarge falls on a later calendar day; && binds tighter than ||, so e.g. 5 January
	 * against 31 December of the prior year is true through the year test alone.
	 */
	public static boolean isDateBefore(long tlarge, long tsmall)
	{
    	Calendar largecal = Calendar.getInstance();
    	Calendar smallcal = Calendar.getInstance();
    	
    	java.util.Date dd1, dd2;
    	dd1 = new Date(tlarge);
    	dd2 = new Date(tsmall);
    	largecal.setTime( dd1 );
    	smallcal.setTime( dd2 );
		
    	return ( largecal.get( Calendar.YEAR) == smallcal.get( Calendar.YEAR) && 
    			 largecal.get( Calendar.DAY_OF_YEAR ) > smallcal.get( Calendar.DAY_OF_YEAR ) || 
    			 largecal.get( Calendar.YEAR ) > smallcal.get( Calendar.YEAR) );
	}

    private static boolean isyesterday( long datetime )
    {
    	Calendar nowcal = Calendar.getInstance();
    	Calendar newscal = Calendar.getInstance();
    	
    	java.util.Date dd1, dd2;
    	dd1 = new Date(System.currentTimeMillis());
    	dd2 = new Date(datetime);
    	nowcal.setTime( dd1 );
    	newscal.setTime( dd2 );
    	// The day before today, so December 31 is yesterday on January 1.
    	nowcal.add(Calendar.DAY_OF_YEAR, -1);
    	
    	return (nowcal.get(Calendar.YEAR) == newscal.get(Calendar.YEAR) &&
                nowcal.get(Calendar.DAY_OF_YEAR) == newscal.get(Calendar.DAY_OF_YEAR));
    }

	/**
	 * Resetting the last timestamp to 0 guarantees a header before the first file. Headers follow
	 * the order MemoryManager returns: only consecutive files on the same day share one header.
	 */
	synchronized private void loadRecordingsFromDir(int aindex, String afolder) 
	{
		try
		{
			MemoryManager mh = new MemoryManager(afolder, m_context, aindex);
			
			FileListData.getInstance(aindex).clear();
	        
	       	FileListData.setLastTimestamp(aindex, 0);

            RecFileData data;
            long startTime = 0;
            // Timing and count are logged only for index 0.
            if (aindex == 0)
            {
                startTime = System.currentTimeMillis();
                Log.i(TAG, "Load started:" + afolder);
            }
	       	
	        File[] files = mh.loadFiles();

            // A null array leaves the list cleared and empty.
            if (files != null)
            {
    	        for (File f : files)
    	        {
                    data = null;

                    // Catching per file lets one unreadable file be skipped while the rest still
                    // load.
                    try
                    {
                        data = getFileData( f );
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }

    	            if (data != null)
    	            {
    		            checkforheader( data, aindex );
    	            }
    	        }
            }

            if (aindex == 0)
                Log.i(TAG, "Load finished, total files:" + (files != null ? files.length : 0) + ", Time:" + (System.currentTimeMillis() - startTime));
		}
		catch (Exception ex)
		{
			Log.e(TAG, "loadRecordingsFromDir", ex);
		}
	}
	
    private RecFileData getFileData(File f) throws Throwable
    {
        String fname = f.getAbsolutePath();
        return CallDataManager.getInstance().getData(fname, f);
    }

    /**
     * Check for header, if needed add header and then add filedata to the list
     */
    private void checkforheader(RecFileData data, int aindex)
    {
        try
        {
            // A missing timestamp is replaced by now, so the file groups under today; a
            // non-numeric one makes Long.parseLong throw, and the file is not added.
            if (data.timestamp == null || data.timestamp.length() == 0)
                data.timestamp = Long.toString( System.currentTimeMillis() );
       
            // A header is inserted for the first file and whenever the day differs from the
            // previous file's day.
            if ( FileListData.getLastTimestamp(aindex) == 0 ||
                    !isSameDay( FileListData.getLastTimestamp(aindex), Long.parseLong( data.timestamp ) ) ) 
            {
                FileListData.setLastTimestamp(aindex, Long.parseLong( data.timestamp ));
                RecFileData rfd = new RecFileData();
                rfd.isheader = true;
       
                if (DateUtils.isToday( FileListData.getLastTimestamp(aindex) ) )
                    rfd.headerdesc = m_context.getResources().getString(R.string.today);
                else if (isyesterday( FileListData.getLastTimestamp(aindex) ) )
                    rfd.headerdesc = m_context.getResources().getString(R.string.yesterday);
                else 
                    rfd.headerdesc = "";
                
                // Weekday and date without the year, in the device locale.
                rfd.headertitle = DateUtils.formatDateTime( m_context, 
                          FileListData.getLastTimestamp(aindex),
                           DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY );
                FileListData.getInstance(aindex).add(rfd);
            }
            
            // Added after any header so the list reads header, then that day's files.
            FileListData.getInstance(aindex).add(data);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "checkforheader", ex);
        }
    }
}
