/*
 * Uploads one local file to Dropbox on a background thread and reports the outcome on the main
 * thread through Callback. execute takes the local file path, then the remote folder path. The
 * file is stored as folder + "/" + file name, overwriting any existing remote file. doInBackground
 * keeps any Dropbox or I/O failure in mException, and onPostExecute uses it to choose the
 * callback.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    File localFile;
    /**
     * Written on the background thread and read only in onPostExecute, after doInBackground has
     * returned.
     */
    private Exception mException;


    public interface Callback {
        void onUploadComplete(String result);

        void onError(Exception e);
    }

    UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    /**
     * Error wins over result. A null result with no exception still reports onError, with null, so
     * onError must accept null.
     */
    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mCallback != null) {
            if (mException != null) {
                mCallback.onError(mException);
            } else if (result == null) {
                mCallback.onError(null);
            } else {
                // The success callback gets the local absolute path, not the returned remote
                // metadata.
                mCallback.onUploadComplete(localFile.getAbsolutePath());
            }
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        localFile = new File(params[0]);
        if (localFile != null) {
            String remoteFolderPath = params[1];

            // Note - this is not ensuring the name is a valid dropbox file name
            String remoteFileName = localFile.getName();

            // try-with-resources closes the input stream whether the upload succeeds or throws.
            try (InputStream inputStream = new FileInputStream(localFile)) {
                // For example, folder "/Recordings" and file "call.mp3" give the remote path
                // "/Recordings/call.mp3".
                return mDbxClient.files().uploadBuilder(remoteFolderPath + "/" + remoteFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                mException = e;
            }
        }

        return null;
    }


}
