/*
 * Uploads recordings listed in a persistent tape QueueFile to Google Drive, one queue entry at a
 * time, into a callrecorder folder in the Drive root that holds allcalls and favorites subfolders.
 * runThisService starts the service behind the static alreadyRunning flag, and onStart builds the
 * GoogleApiClient and waits for a network on a worker thread. uploadFile then either connects or
 * goes on at once. Folder ids come from default SharedPreferences, or else from a chain of Drive
 * queries and folder creations in which each callback starts the next step. uploadToDrive peeks
 * the queue head, creates an empty Drive file, fills it in EditContentsAsyncTask and removes the
 * entry after the commit, then repeats until the queue is empty, a step fails or the 20-minute
 * budget runs out.
 */
package com.belvilio.callrec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvilio.lib.util.SharedPreferencesCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.squareup.tape.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Acts as its own connection callback and failure listener, so after connect() the upload chain
 * resumes in onConnected or stops in onConnectionFailed.
 */
public class GoogleDriveService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "GoogleDriveService";
    /**
     * Static so that runThisService, the worker thread and the Drive callbacks all share one
     * guard. It is set before startService and cleared by the failure callbacks and the
     * empty-queue branches. While it is true, runThisService returns at once.
     */
    static boolean alreadyRunning = false;
    private static GoogleDriveService instance;
    protected static final int REQUEST_DRIVE_RESOLUTION = 1666;
    /**
     * Upload budget per start in milliseconds: 20 * 60 * 1000 = 1,200,000 ms, measured from
     * startTime by getNextFile.
     */
    protected static final int SEND_TIMEOUT = 20 * 60 * 1000;
    /**
     * The Drive layout is callrecorder in the root, with the two subfolders below directly inside
     * it.
     */
    private static final String GDRIVE_CALL_X_FOLDER     = "callrecorder";

    private static final String GDRIVE_ALL_RECORDINGS_FOLDER = "allcalls";
    private static final String GDRIVE_FAVORITES_FOLDER      = "favorites";

    /**
     * Used as a query filter so that plain files with a matching title are not taken for folders.
     */
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private GoogleApiClient googleApiClient;

    /**
     * Filled from preferences or by the search and create callbacks. initFile needs
     * allRecordingsFolderId and favoritesFolderId, and the subfolder search and create steps need
     * callXFolderId.
     */
    private DriveId allRecordingsFolderId = null;
    private DriveId callXFolderId         = null;
    private DriveId favoritesFolderId     = null;

    /**
     * Single entry point for starting an upload pass; repeated calls during a pass are ignored
     * rather than queued.
     */
    public static void runThisService(Context context) {
        if (alreadyRunning) {
            Log.d(TAG, "Gdrive Service already running, returning...");
            return;
        } else {
            Log.d(TAG, "Starting Gdrive Service...");
            alreadyRunning = true;
            try {
                Intent serviceIntent = new Intent(context, GoogleDriveService.class);
                context.startService(serviceIntent);
            } catch (Exception exc) {
                // If startService throws, the flag is cleared so that a later call can try again.
                alreadyRunning = false;
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns the queue head without removing it, or null when the queue is empty, the budget is
     * spent or the read fails.
     */
    private gDriveData getNextFile() {
        QueueFile queue;
        try {
            // timeout is cleared on every call, so it only describes the latest call.
            timeout = false;
            // Example: for a pass started at t and a call at t + 1,200,001 ms, the difference
            // exceeds SEND_TIMEOUT, so timeout turns true and the null ends the pass as if the
            // queue were empty.
            if (System.currentTimeMillis() - startTime > SEND_TIMEOUT) {
                timeout = true;
                return null;
            }
            // The queue file is opened and closed on each call, so no handle is held across the
            // asynchronous steps.
            queue = new QueueFile(new File(getFilesDir(), "queue-file-gdrive"));
            byte[] currentFilePath = queue.peek();
            queue.close();

            if (currentFilePath != null) {
                // Entries hold the bytes of a local path, decoded here with the platform default
                // charset.
                String strPath = new String(currentFilePath);
                gDriveData data = new gDriveData();
                data.mfile = new File(strPath);
                // strFolder keeps the whole path, which initFile searches for the allcalls name
                // when it picks the target folder.
                data.strFolder = strPath;
                data.timestamp = System.currentTimeMillis();

                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Any non-Exception Throwable, such as an Error while reading the queue, clears the
            // whole queue and drops every pending entry.
            e.printStackTrace();
            Crashlytics.logException(e);
            resetQueueFile();
        }
        return null;
    }

    private void resetQueueFile() {
        QueueFile queue;
        try {
            queue = new QueueFile(new File(getFilesDir(), "queue-file-gdrive"));
            queue.clear();
            queue.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the queue head and returns its path for updateSyncStatus. On an empty queue, peek
     * gives null, the String constructor throws, and null is returned.
     */
    private String removeCurrentFile() {
        QueueFile queue;
        try {
            queue = new QueueFile(new File(getFilesDir(), "queue-file-gdrive"));
            // The path is read before remove(), because the head is gone afterwards.
            String file = new String(queue.peek());
            queue.remove();
            queue.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Polls the active network up to 10 times and sleeps 1 s before each check. It therefore takes
     * at least 1 s and gives up after about 10 s offline.
     */
    private boolean isDeviceOnline() {
        int retries = 0;
        while (retries++ < 10) {
            try {
                Thread.sleep(1000);
                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d(TAG, "Device Online! ");
                    return true;
                } else {
                    Log.d(TAG, "Device NOT Online sleeping....");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The default onStartCommand calls this for each start. The client is built on the calling
     * thread, while the network wait and uploadFile run on a new thread, so the sleeps do not
     * block it.
     */
    @Override
    @Deprecated
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        if (googleApiClient == null) {
            InitGoogleDrive();
        }

        new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "Gdrive Service Started!");
                // startTime is reset for each start, so the 20-minute budget counts from here.
                startTime = System.currentTimeMillis();

                if (isDeviceOnline()) {
                    try {
                        // uploadFile only starts asynchronous Drive requests, so this thread
                        // returns long before the uploads finish, and the callbacks carry the pass
                        // on.
                        uploadFile();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        alreadyRunning = false;
                    } catch (Throwable ex) {
                        alreadyRunning = false;
                        Log.i(TAG, "Service exited...");
                    }
                    Log.i(TAG, "Service exited...");
                } else {
                    // Still offline after the polls: the pass ends with the queue untouched.
                    alreadyRunning = false;
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends a sync broadcast once the Drive sync request has finished.
     */
    ResultCallback<com.google.android.gms.common.api.Status> requestSyncCompleted =
            new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    // The newrecordings flag and the broadcast are set whether or not the sync
                    // succeeded; a failed status is only logged afterwards.
                    try {
                        Intent recordingsTabUpdateIntent = new Intent(Consts.SYNC_INTENT_NAME);
                        CallRecorder.newrecordings = true;
                        recordingsTabUpdateIntent.putExtra("sync_status", 1);
                        recordingsTabUpdateIntent.putExtra("position", 1);
                        recordingsTabUpdateIntent.putExtra("index", 0);
                        LocalBroadcastManager.getInstance(CallRecorderApp.getInstance())
                                .sendBroadcast(recordingsTabUpdateIntent);
                        Log.d(TAG, "Sync finished");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    if (!status.getStatus().isSuccess()) {
                        Log.d(TAG, "Sync finished but with an error:" + status.getStatus().getStatusMessage());
                    }
                }
            };

    /**
     * Written by onStart's thread and read by getNextFile; timeout tells initFile and
     * uploadToDrive not to reset the retry count.
     */
    private long startTime = 0;
    boolean timeout = false;

    /**
     * Runs after newDriveContents. It peeks the queue head again, titles the Drive file after the
     * local file, stores the full local path as the description for EditContentsAsyncTask to read
     * back, and creates the file in one of the two subfolders.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> initFile =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to create new file contents");
                        alreadyRunning = false;
                        return;
                    }
                    try {
                        gDriveData currentFile = getNextFile();
                        if (currentFile != null) {
                            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                    .setDescription(currentFile.mfile.getAbsolutePath())
                                    .setTitle(currentFile.mfile.getName())
                                    .setMimeType("audio/mp3")
                                    .setStarred(false).build();

                            // Example: a queued path ending in /allcalls/rec1.mp3 contains
                            // allcalls and goes to that folder. A path without that word anywhere
                            // in it goes to favorites.
                            if (currentFile.strFolder.contains(GDRIVE_ALL_RECORDINGS_FOLDER)) {
                                allRecordingsFolderId.asDriveFolder().createFile(
                                        googleApiClient, metadataChangeSet, result.getDriveContents())
                                        .setResultCallback(emptyFileCreated);
                            } else {
                                favoritesFolderId.asDriveFolder().createFile(
                                        googleApiClient, metadataChangeSet, result.getDriveContents())
                                        .setResultCallback(emptyFileCreated);
                            }
                        } else {
                            // The queue can empty or the budget can run out between
                            // uploadToDrive's check and this callback. The pass then ends here,
                            // and the retry count is reset only when there was no timeout.
                            alreadyRunning = false;
                            if (!timeout) {
                                MainAppData.getInstance().setGdriveRetryCount(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alreadyRunning = false;
                    }
                }
            };

    /**
     * Needs InitGoogleDrive to have set googleApiClient. When the client is not connected,
     * connect() returns at once and the flow continues in onConnected or onConnectionFailed.
     */
    public void uploadFile() {
        if (!googleApiClient.isConnected()) {
            Log.i(TAG, "Upload file, trying to connect...");
            googleApiClient.connect();
        } else {
            Log.i(TAG, "Already Connected, uploading...");
            if (checkFoldersInPreferences() == true) {
                uploadToDrive();
            } else {
                findCallXFolder();
            }
        }
    }

    /**
     * Runs one upload step. It is called after folder setup and again after each successful
     * commit, so files go out one after another until getNextFile returns null.
     */
    private void uploadToDrive() {
        // The boolean from setGdriveRetryCount(1) decides what happens to the head. On false, the
        // head entry is dropped, marked NOT_SYNCED, and the count is set back to 0, so getNextFile
        // below sees the following entry.
        if (!MainAppData.getInstance().setGdriveRetryCount(1)) {
            CallDataManager.getInstance().updateSyncStatus(removeCurrentFile(),
                    FileUtil.SYNC_STATUS_NOT_SYNCED);
            MainAppData.getInstance().setGdriveRetryCount(0);
        }
        if (getNextFile() != null) {
            Log.d(TAG, "Starting upload to Drive...");
            // Only empty contents are requested here; initFile picks the file again when they
            // arrive.
            Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(initFile);
        } else {
            alreadyRunning = false;
            // A timeout leaves the retry count as it is, while a drained queue resets it to 0.
            if (!timeout) {
                MainAppData.getInstance().setGdriveRetryCount(0);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        alreadyRunning = false;
    }

    /**
     * Builds the client once; later starts reuse the same client and its connection.
     */
    public void InitGoogleDrive() {
        try {
            if (googleApiClient == null) {
                // Create the API client and bind it to an instance variable.
                // We use this instance as the callback for connection and connection failures.
                googleApiClient = new GoogleApiClient.Builder(CallRecorderApp.getInstance())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Resumes the step that uploadFile could not run while disconnected, using the same folder
        // check.
        Log.i(TAG, "Connected");

        if (checkFoldersInPreferences() == true) {
            uploadToDrive();
        } else {
            findCallXFolder();
        }
    }

    /**
     * A field is only overwritten when its key exists, so ids already in memory stay when their
     * key is absent.
     */
    private boolean checkFoldersInPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getInstance());

        String preferencesFolderId = prefs.getString("PREF_CALL_X_FOLDER_DRIVE_ID", null);
        if (preferencesFolderId != null) {
            // saveFolderDriveId stores ids as encodeToString text, which decodeFromString turns
            // back into a DriveId.
            callXFolderId = DriveId.decodeFromString(preferencesFolderId);
        }

        preferencesFolderId = prefs.getString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
        if (preferencesFolderId != null) {
            allRecordingsFolderId = DriveId.decodeFromString(preferencesFolderId);
        }

        preferencesFolderId = prefs.getString("PREF_FAVORITES_FOLDER_DRIVE_ID", null);
        if (preferencesFolderId != null) {
            favoritesFolderId = DriveId.decodeFromString(preferencesFolderId);
        }

        // Any missing id sends the caller through findCallXFolder, which searches first and
        // creates the folders it does not find.
        return callXFolderId != null && allRecordingsFolderId != null && favoritesFolderId != null;
    }

    /**
     * Searches only the direct children of the Drive root for a folder titled callrecorder.
     */
    private void findCallXFolder() {
        Log.d(TAG, "Starting findCallXFolder");
        // use root folder and find only callx folder inside
        Drive.DriveApi.getRootFolder(googleApiClient).queryChildren(
                googleApiClient, new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_CALL_X_FOLDER))
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                        .build()).setResultCallback(findCallXFolderDone);
    }

    /**
     * Requires callXFolderId to be set; both subfolder searches look only at its direct children.
     */
    private void findAllRecordingsFolder() {
        // only search callx folder for allrecordings
        callXFolderId.asDriveFolder().queryChildren(
                googleApiClient, new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_ALL_RECORDINGS_FOLDER))
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                        .build()).setResultCallback(findAllRecordingsFolderDone);
    }

    private void findFavoritesFolder() {
        // also only search inside callx folder
        callXFolderId.asDriveFolder().queryChildren(
                googleApiClient, new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_FAVORITES_FOLDER))
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                        .build()).setResultCallback(findFavoritesFolderDone);
    }

    ResultCallback<DriveApi.MetadataBufferResult> findCallXFolderDone =
            new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    // On a failed query the pass ends and no folder is created.
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for callx folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        // Takes the first non-trashed match, so with several callrecorder folders
                        // the one listed first is used.
                        for (Metadata metadata : result.getMetadataBuffer()) {
                            Log.d(TAG, "how much?");
                            if (metadata.isTrashed()) continue;
                            callXFolderId = metadata.getDriveId();
                            break;
                        }
                    }
                    // The buffer is closed before the next request; the chosen DriveId has already
                    // been copied into the field.
                    result.getMetadataBuffer().close();
                    // callXFolderId may still hold an id decoded from preferences, in which case
                    // this branch is taken even when the query listed nothing.
                    if (callXFolderId != null) {
                        Log.d(TAG, "Found callx folder");
                        saveFolderDriveId("PREF_CALL_X_FOLDER_DRIVE_ID", callXFolderId);
                        findAllRecordingsFolder();
                    } else {
                        Log.d(TAG, "No callx folder");
                        createFolders();
                    }
                }
            };

    ResultCallback<DriveApi.MetadataBufferResult> findAllRecordingsFolderDone =
            new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for allrecordings folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        for (Metadata metadata : result.getMetadataBuffer()) {
                            if (metadata.isTrashed()) continue;
                            // Besides the query filter, the loop checks the title again, ignoring
                            // case.
                            if (metadata.getTitle().equalsIgnoreCase(GDRIVE_ALL_RECORDINGS_FOLDER)) {
                                allRecordingsFolderId = metadata.getDriveId();
                                break;
                            }
                        }
                    }
                    result.getMetadataBuffer().close();
                    // As with callrecorder, an id loaded earlier from preferences also counts as
                    // found here.
                    if (allRecordingsFolderId != null) {
                        Log.d(TAG, "found allrecordings");
                        saveFolderDriveId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
                        findFavoritesFolder();
                    } else {
                        // A missing allcalls folder is created in the callrecorder folder.
                        createAllRecordingsFolder();
                    }
                }
            };

    ResultCallback<DriveApi.MetadataBufferResult> findFavoritesFolderDone =
            new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for favorites folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        for (Metadata metadata : result.getMetadataBuffer()) {
                            if (metadata.isTrashed()) continue;
                            if (metadata.getTitle().equalsIgnoreCase(GDRIVE_FAVORITES_FOLDER)) {
                                favoritesFolderId = metadata.getDriveId();
                                break;
                            }
                        }
                    }
                    result.getMetadataBuffer().close();
                    // Reaching uploadToDrive here means all three ids are set and saved, so later
                    // starts skip the search.
                    if (favoritesFolderId != null) {
                        Log.d(TAG, "found favorites");
                        saveFolderDriveId("PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
                        uploadToDrive();
                    } else {
                        // A missing favorites folder is created in the callrecorder folder.
                        createFavoritesFolder();
                    }
                }
            };

    /**
     * folderName is the preference key that checkFoldersInPreferences reads back.
     */
    private void saveFolderDriveId(String folderName, DriveId driveId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(folderName, driveId.encodeToString());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Called only when no callrecorder folder was found. The callbacks then create allcalls inside
     * the new folder and search for favorites.
     */
    private void createFolders() {
        Log.d(TAG, "createFolders()");
        // create folder of recordings
        Drive.DriveApi.getRootFolder(googleApiClient).createFolder(
                googleApiClient, new MetadataChangeSet.Builder().setTitle(GDRIVE_CALL_X_FOLDER).build())
                .setResultCallback(callXFolderCreated);
    }

    private void createAllRecordingsFolder() {
        // create folder for recordings that are automatically uploaded
        callXFolderId.asDriveFolder().createFolder(
                googleApiClient, new MetadataChangeSet.Builder().setTitle(GDRIVE_ALL_RECORDINGS_FOLDER).build())
                .setResultCallback(allRecordingsFolderCreated);
    }

    private void createFavoritesFolder() {
        // create folder for recordings that are marked as favorite
        callXFolderId.asDriveFolder().createFolder(
                googleApiClient, new MetadataChangeSet.Builder().setTitle(GDRIVE_FAVORITES_FOLDER).build())
                .setResultCallback(favoritesFolderCreated);
    }

    ResultCallback<DriveFolder.DriveFolderResult> callXFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    // A failed create ends the pass and leaves the preferences unchanged.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create callx folder");
                        alreadyRunning = false;
                        return;
                    }
                    Log.d(TAG, "created callx");
                    saveFolderDriveId("PREF_CALL_X_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    callXFolderId = result.getDriveFolder().getDriveId();
                    // A freshly created callrecorder folder has no children, so allcalls is
                    // created directly instead of searched for.
                    createAllRecordingsFolder();
                }
            };

    ResultCallback<DriveFolder.DriveFolderResult> allRecordingsFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create all recordings folder");
                        alreadyRunning = false;
                        return;
                    }
                    Log.d(TAG, "Created allrecordings");
                    saveFolderDriveId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    allRecordingsFolderId = result.getDriveFolder().getDriveId();
                    // favorites may still stand beside a recreated allcalls folder.
                    findFavoritesFolder();
                }
            };

    ResultCallback<DriveFolder.DriveFolderResult> favoritesFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create favorites folder");
                        alreadyRunning = false;
                        return;
                    }
                    Log.d(TAG, "Created favorites");
                    saveFolderDriveId("PREF_FAVORITES_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    favoritesFolderId = result.getDriveFolder().getDriveId();
                    // All three ids are now known, so uploading begins.
                    uploadToDrive();
                }
            };

    /**
     * The blocking await calls of the content upload run on EditContentsAsyncTask's background
     * thread rather than in this callback.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> emptyFileCreated =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    try {
                        if (!result.getStatus().isSuccess()) {
                            Log.e(TAG, "Error while trying to create the file");
                            Log.d(TAG, result.getStatus().toString());
                            alreadyRunning = false;
                            return;
                        }
                        Log.d(TAG, "Created a file: " + result.getDriveFile().getDriveId());

                        new EditContentsAsyncTask().execute(result.getDriveFile());
                    } catch (Exception exc) {
                        alreadyRunning = false;
                        exc.printStackTrace();
                    }
                }
            };

    @Override
    public void onConnectionSuspended(int cause) {}

    /**
     * Fills a created Drive file with the local recording's bytes. doInBackground returns true
     * only after the commit succeeded and the queue head was removed, and onPostExecute uses that
     * result to continue or end the pass.
     */
    public class EditContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DriveFile... args) {
            DriveFile file = args[0];
            try {
                int BUFFER_SIZE = 1024;
                // await blocks until the metadata arrives, which is allowed here because
                // doInBackground runs off the main thread.
                DriveResource.MetadataResult metadataResult = file.getMetadata(googleApiClient).await();
                Metadata metadata = metadataResult.getMetadata();
                // The local path comes from the description set in initFile, so it names the file
                // this Drive entry was created for.
                File fileMp3 = new File(metadata.getDescription());

                DriveApi.DriveContentsResult driveContentsResult = file.open(
                        googleApiClient, DriveFile.MODE_WRITE_ONLY, null).await();
                if (!driveContentsResult.getStatus().isSuccess()) {
                    // If the file cannot be opened for writing, a new uploadToDrive step starts
                    // from this background thread before false is returned, and onPostExecute then
                    // clears alreadyRunning.
                    GoogleDriveService.this.uploadToDrive();
                    return false;
                }
                DriveContents driveContents = driveContentsResult.getDriveContents();
                OutputStream outputStream = driveContents.getOutputStream();
                Log.d(TAG, "Start Reading File" + fileMp3.getAbsolutePath());

                FileInputStream fileInputStream = new FileInputStream(fileMp3);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] b = new byte[BUFFER_SIZE];
                int bytesRead = 0;
                // Copies 1024 bytes per read. For example, a 2,500-byte file is written as 1024,
                // 1024 and 452 bytes before read returns -1.
                while ((bytesRead = fileInputStream.read(b)) != -1) {
                    byteArrayOutputStream.reset();
                    byteArrayOutputStream.write(b, 0, bytesRead);
                    outputStream.write(byteArrayOutputStream.toByteArray());
                }
                fileInputStream.close();
                outputStream.flush();
                // The stream is closed before commit so that all written bytes are part of the
                // committed contents.
                outputStream.close();

                // The queue entry is removed only after the commit succeeds, so a failure anywhere
                // above, or of the commit itself, keeps the file queued.
                if (!driveContents.commit(googleApiClient, null).await().isSuccess()) {
                    return false;
                }

                // Marking SYNCED and resetting the retry count both happen before the head is
                // removed.
                CallDataManager.getInstance().updateSyncStatus(
                        fileMp3.getAbsolutePath(), FileUtil.SYNC_STATUS_SYNCED);
                MainAppData.getInstance().setGdriveRetryCount(0);
                removeCurrentFile();
            } catch (OutOfMemoryError ex) {
                // Running out of memory drops the entry from the queue, so the same file is not
                // tried again, and the step reports failure.
                removeCurrentFile();
                return false;
            } catch (Throwable t) {
                // Any other failure leaves the entry queued for a later start.
                Log.e(TAG, "IOException while appending to the output stream", t);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Log.e(TAG, "Error while editing contents");
                alreadyRunning = false;
                return;
            }
            Log.d(TAG, "Successfully edited contents");

            // The sync request runs asynchronously, and requestSyncCompleted sends the broadcast
            // when it finishes.
            Drive.DriveApi.requestSync(googleApiClient).setResultCallback(requestSyncCompleted);

            Log.d(TAG, "Finished with edit sequence");
            // Starts the next upload, which continues until the queue is empty or the budget runs
            // out.
            GoogleDriveService.this.uploadToDrive();
        }
    }
}
