package com.belvilio.callrec;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.tape.QueueFile;

import java.io.File;

/**
 * File actions on recordings that keep the callbox row and the cloud copy in step: delete, move,
 * and queueing uploads for DropboxService / GoogleDriveService.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Values of the callbox SyncStatus column, as FileAdapter shows them. */
    public static final int SYNC_STATUS_NOT_SYNCED = 0;
    public static final int SYNC_STATUS_UPLOADING = 1;
    public static final int SYNC_STATUS_SYNCED = 2;

    private Context m_context;
    private int m_position = 0;

    public FileUtil(Context context) {
        m_context = context;
    }

    /**
     * The list row the actions come from; only its position goes with the refresh broadcast (the
     * broadcast takes the index moveDropboxFile is given).
     */
    public void setparams(String phone, String s, int index, int position) {
        m_position = position;
    }

    /**
     * Deletes the file and its row; a synced file is deleted from Dropbox too, unless the
     * "leave a copy" option is set.
     */
    public void deleteFile(File f) {
        String path = f.getAbsolutePath();
        RecFileData d = CallDataManager.getInstance().getData(path, f);
        if (!f.delete()) {
            Log.w(TAG, "Could not delete " + path);
        }
        CallDataManager.getInstance().deleteData(path);
        if (d.sync_status == SYNC_STATUS_SYNCED && useDropbox() && !PreferenceManager.getDefaultSharedPreferences(m_context)
                .getBoolean(Preferences.PREF_DROPBOX_LEAVE_COPY, false)) {
            try {
                new DeleteFileTask(m_context, dropboxClient(), new DeleteFileTask.Callback() {
                    public void onUploadComplete() {
                        Log.d(TAG, "Deleted from Dropbox");
                    }

                    public void onError(Exception e) {
                        Log.e(TAG, "Dropbox delete failed", e);
                    }
                }).execute(dropboxPath(f));
            } catch (Exception e) {
                Log.e(TAG, "deleteFile", e);
            }
        }
    }

    /**
     * Called after the file and its row moved from src to dst: a synced file's Dropbox copy moves
     * with it. If that fails the row is marked not synced and the list told.
     */
    public void moveDropboxFile(File src, File dst, final int index, boolean rename) {
        final String path = dst.getAbsolutePath();
        String from = dropboxPath(src), to = dropboxPath(dst);
        if (!useDropbox() || from.equals(to)
                || CallDataManager.getInstance().getData(path, dst).sync_status != SYNC_STATUS_SYNCED) {
            return;
        }
        try {
            new MoveFileTask(m_context, dropboxClient(), new MoveFileTask.Callback() {
                public void onUploadComplete() {
                    Log.d(TAG, "Moved in Dropbox: " + path);
                }

                public void onError(Exception e) {
                    Log.e(TAG, "Dropbox move failed", e);
                    CallDataManager.getInstance().updateSyncStatus(path, SYNC_STATUS_NOT_SYNCED);
                    Intent intent = new Intent(Consts.SYNC_INTENT_NAME);
                    intent.putExtra("sync_status", 1);
                    intent.putExtra("index", index);
                    intent.putExtra("position", m_position);
                    LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
                }
            }).execute(from, to);
        } catch (Exception e) {
            Log.e(TAG, "moveDropboxFile", e);
        }
    }

    /**
     * Queues the file for the chosen provider's service (the path as bytes, read back by its
     * getNextFile), marks it uploading and starts the service when that provider is linked. The
     * services derive the cloud folder from the path, so folder is not needed here.
     */
    public void uploadFiletoCloud(File f, String folder, boolean manual) {
        boolean gdrive = MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE;
        try {
            QueueFile queue = new QueueFile(new File(m_context.getFilesDir(), gdrive ? "queue-file-gdrive" : "queue-file"));
            queue.add(f.getAbsolutePath().getBytes());
            queue.close();
        } catch (Exception e) {
            Log.e(TAG, "uploadFiletoCloud", e);
            return;
        }
        CallDataManager.getInstance().updateSyncStatus(f.getAbsolutePath(), SYNC_STATUS_UPLOADING);
        if (gdrive) {
            if (MainAppData.getInstance().getGdriveLinked()) {
                GoogleDriveService.runThisService(m_context);
            }
        } else if (MainAppData.getInstance().getDropboxLinked()) {
            DropboxService.runThisService(m_context);
        }
    }

    private boolean useDropbox() {
        return MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_DROPBOX
                && MainAppData.getInstance().getDropboxLinked();
    }

    private com.dropbox.core.v2.DbxClientV2 dropboxClient() {
        DropboxClientFactory.init(MainAppData.getInstance().getDropboxAccessToken());
        return DropboxClientFactory.getClient();
    }

    /**
     * The Dropbox path DropboxService uploads a local file to.
     */
    private static String dropboxPath(File f) {
        String path = f.getAbsolutePath();
        return (path.contains("/callrecorder/allcalls/") ? "/allcalls" : "/favorites") + "/" + f.getName();
    }
}
