/*
 * Uploads recordings to Dropbox from a persistent queue of file paths held in a QueueFile named
 * "queue-file" under the app's files directory. runThisService sets the static alreadyRunning flag
 * and starts the service. onStartCommand runs a worker thread that, while the flag holds, peeks
 * the head path, uploads it, dequeues it and marks it synced through CallDataManager. An empty
 * queue clears the flag and ends the loop, and the worker clears it again on every exit so a later
 * runThisService can start a new run.
 */
package com.belvilio.callrec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.FileInputStream;

public class DropboxService extends Service {

    public static String TAG = "DropboxService";

    File queuefile;

    static boolean alreadyRunning = false;

    /**
     * A call made while a run is in progress returns without starting anything; only the worker
     * thread clears the flag.
     */
    public static void runThisService(Context ctx) {
        if (alreadyRunning) {
            Log.i(TAG,"alreadyRunning is true, abandoning....");
            return;
        }
        alreadyRunning = true;
        ctx.startService(new Intent(ctx, DropboxService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Opens the queue anew on each call and reads the head without removing it. It returns null
     * for an empty queue or any error, and the loop treats that as nothing left to upload.
     */
    private String getNextFile() {

        try {
            File file = new File(getFilesDir(), "queue-file");
            QueueFile queueFile = new QueueFile(file);
            byte[] bytes = queueFile.peek();
            queueFile.close();
            if (bytes != null) {
                return new String(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Peeks, then removes the head and returns its path. On an empty queue, peek gives null and
     * the String constructor throws, so null is returned and nothing is removed.
     */
    private String removeCurrentFile() {

        try {
            File file = new File(getFilesDir(), "queue-file");
            QueueFile queueFile = new QueueFile(file);
            byte[] bytes = queueFile.peek();
            String item = new String(bytes);
            queueFile.remove();
            queueFile.close();

            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                boolean uploaded = false;

                try {
                    Log.d(TAG, "Starting upload....");

                    String connectedToken = MainAppData.getInstance().getDropboxAccessToken();
                    DropboxClientFactory.init(connectedToken);

                    while (alreadyRunning) {

                        path = getNextFile();
                        if (path != null && path.length() > 0) {
                            Log.d(TAG, "Found file for upload: " + path);
                            File file = new File(path);
                            FileInputStream inputStream = new FileInputStream(path);
                            DbxClientV2 dbxClient = DropboxClientFactory.getClient();

                            // A path such as ".../callrecorder/allcalls/rec1" goes to
                            // "/allcalls/rec1" in Dropbox; any other path goes under "/favorites".
                            // Overwrite mode replaces a file of the same name.
                            String subFolder = path.contains("/callrecorder/allcalls/") ? "/allcalls" : "/favorites";

                            try {
                                dbxClient.files().uploadBuilder(subFolder + "/" + file.getName())
                                        .withMode(WriteMode.OVERWRITE)
                                        .uploadAndFinish(inputStream);
                            } finally {
                                inputStream.close();
                            }

                            // The head is removed only after the upload finished, so a failed
                            // upload leaves its path queued for the next run.
                            removeCurrentFile();
                            uploaded = true;
                            //Update last sync
                            updateSyncedv2(path, FileUtil.SYNC_STATUS_SYNCED);
                            MainAppData.getInstance().setDropboxRetryCount(0);
                            Log.d(TAG, "File uploaded to Dropbox:" + path);

                        } else {
                            Log.d(TAG, "Nothing to upload, out a here...");
                            alreadyRunning = false;
                        }
                    }
                } catch (InvalidAccessTokenException ex) {
                    ex.printStackTrace();
                    MainAppData.getInstance().setDropboxLinked(false);
                    MainAppData.getInstance().setDropboxTokenError(true);
                    if (MainAppData.getInstance().getDisplayNotifications()) {
                        NotificationUtil.showNotification(NotificationUtil.DROPBOX_NOT_LINKED_NOTIFICATION_ID,getResources().getString(R.string.not_linked));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // The boolean from setDropboxRetryCount decides the retry. When it is false,
                    // the head path is dropped, marked not synced and the count reset; when it is
                    // true, the path stays queued.
                    boolean retry = MainAppData.getInstance().setDropboxRetryCount(1);
                    if (!retry) {
                        try {
                            removeCurrentFile();
                            //Update last sync
                            updateSyncedv2(path, FileUtil.SYNC_STATUS_NOT_SYNCED);
                            MainAppData.getInstance().setDropboxRetryCount(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } finally {
                    Log.i(TAG, "Exiting, alreadyrunning:" + alreadyRunning);
                    // The flag is cleared on every exit, errors included, so a later
                    // runThisService is not blocked. The broadcast goes out only if this run
                    // uploaded at least one file.
                    alreadyRunning = false;
                    if (uploaded) {
                        sendBroadcast();
                    }
                }

            }
        });
        t.start();

        return Service.START_STICKY;
    }

    private void updateSyncedv2(String path, int status) {
        try {
            CallDataManager.getInstance().updateSyncStatus(path, status);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    private void sendBroadcast() {
        Intent intent = new Intent(Consts.SYNC_INTENT_NAME);
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
