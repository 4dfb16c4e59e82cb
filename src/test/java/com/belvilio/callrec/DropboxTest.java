/*
 * Robolectric tests run Dropbox syncing against LocalDropboxRequestor, which setUp selects through
 * a system property, so uploaded files land under a temporary folder. The first test links through
 * the SDK's AuthActivity and uploads two recordings from the long-press bar. It then moves one to
 * Favorites and deletes the other, checking the folder each time. The other tests link by writing
 * settings directly, queue one file through FileUtil and run DropboxService by hand: a missing
 * file is retried until the count resets, and a revoked token unlinks, notifies and keeps the
 * queue. Services run only when the test builds them from the intent the app requested.
 */
package com.belvilio.callrec;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belvilio.stubserver.LocalDropboxRequestor;
import com.dropbox.core.android.AuthActivity;
import com.squareup.tape.QueueFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static com.belvilio.callrec.CloudTestSupport.idle;
import static com.belvilio.callrec.CloudTestSupport.recording;
import static com.belvilio.callrec.CloudTestSupport.syncStatus;
import static com.belvilio.callrec.RecordingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dropbox link, uploads from the long-press bar, moves and deletes; retry and invalid-token paths. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the local Dropbox; uploads appear under its allcalls and favorites folders.
     */
    private File dropbox;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        dropbox = tmp.newFolder("dropbox");
        System.setProperty(DropboxClientFactory.REQUESTOR_PROPERTY, LocalDropboxRequestor.class.getName());
        System.setProperty(LocalDropboxRequestor.ROOT_PROPERTY, dropbox.getPath());
        DropboxService.alreadyRunning = false;  // a process-wide flag another test may have left set
    }

    @After
    public void tearDown() {
        // Clearing both properties returns DropboxClientFactory to its default requestor for other
        // test classes.
        System.clearProperty(DropboxClientFactory.REQUESTOR_PROPERTY);
        System.clearProperty(LocalDropboxRequestor.ROOT_PROPERTY);
    }

    @Test
    public void linkUploadMoveAndDelete() throws Exception {
        // Both recordings go into the default All calls folder before the app starts, so the first
        // list load shows them.
        String allcalls = MainAppData.getInstance().getDefaultStorageLocation();
        final File a = recording(allcalls, "p111"), b = recording(allcalls, "p222");
        ActivityController<CallRecorder> mainController = CloudTestSupport.startMain();
        CallRecorder main = mainController.get();

        // Link: the SDK's AuthActivity sends the user to the browser, which redirects back with the token.
        main.findViewById(R.id.fab_dropbox).performClick();
        idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        settings.getView().findViewById(R.id.btn_link).performClick();
        // AuthActivity takes the foreground, so the main screen is paused until the redirect has
        // been handled.
        mainController.pause();
        Intent authIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        idle();
        Uri web = shadowOf(auth.get()).getNextStartedActivity().getData();
        // The state from the browser request is echoed back so the redirect answers that request.
        // The token travels as the secret after an oauth2: marker, and good-token must be the
        // value stored.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
                + "&oauth_token_secret=good-token&uid=42&state=" + Uri.encode(web.getQueryParameter("state")))));
        assertTrue(auth.get().isFinishing());
        mainController.resume();
        idle();
        assertEquals("good-token", MainAppData.getInstance().getDropboxAccessToken());
        assertTrue(MainAppData.getInstance().getDropboxLinked());
        settings.getView().findViewById(R.id.ll_title).performClick();
        idle();

        // Both recordings selected in All calls and sent to the cloud.
        RecListFragment list = allCalls(main);
        longPress(list, a);
        longPress(list, b);
        // Clearing earlier service starts makes startedService find the upload request from this
        // click.
        shadowOf(app).clearStartedServices();
        bar(main).findViewById(R.id.btn_cloud).performClick();
        // Runs DropboxService once; the wait ends when both rows are marked synced.
        runService();
        waitUntil(() -> syncStatus(a) == FileUtil.SYNC_STATUS_SYNCED && syncStatus(b) == FileUtil.SYNC_STATUS_SYNCED);
        assertTrue(new File(dropbox, "allcalls/" + a.getName()).isFile());
        assertTrue(new File(dropbox, "allcalls/" + b.getName()).isFile());

        // Moving a to Favorites moves its Dropbox copy; deleting b deletes its copy.
        longPress(list, a);
        // The move is not followed by a manual service run; the test waits for the copy to appear
        // under favorites, then checks that the old copy is gone.
        bar(main).findViewById(R.id.btn_favorites).performClick();
        waitUntil(() -> new File(dropbox, "favorites/" + a.getName()).isFile());
        assertFalse(new File(dropbox, "allcalls/" + a.getName()).exists());
        longPress(list, b);
        // Deleting removes the local file and, once the wait ends, the allcalls copy.
        bar(main).findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> !new File(dropbox, "allcalls/" + b.getName()).exists());
        assertFalse(b.exists());
    }

    @Test
    public void failedUploadStaysQueuedUntilTheRetriesRunOut() throws Exception {
        link("good-token");
        File f = queued("p333");
        assertTrue(f.delete());  // gone before the upload could read it
        runServiceToEnd();
        // After the first failed run the count is 1. Each pass checks run − 1 failures, one queued
        // entry and the uploading status, then starts another run, so the pass with run 10 checks
        // 9 and performs the tenth failure.
        for (int run = 2; run <= 10; run++) {
            assertEquals(run - 1, MainAppData.getInstance().getDropboxRetryCount());
            assertEquals(1, queueSize());
            assertEquals(FileUtil.SYNC_STATUS_UPLOADING, syncStatus(f));
            shadowOf(app).clearStartedServices();
            DropboxService.runThisService(app);  // a later upload request starts the next run
            runServiceToEnd();
        }
        // The tenth failure drops the file.
        assertEquals(0, MainAppData.getInstance().getDropboxRetryCount());
        assertEquals(0, queueSize());
        assertEquals(FileUtil.SYNC_STATUS_NOT_SYNCED, syncStatus(f));
    }

    @Test
    public void invalidTokenUnlinksAndNotifies() throws Exception {
        link("revoked-token");
        // The requestor refuses the token listed in its revoked file.
        Files.write(new File(dropbox, LocalDropboxRequestor.REVOKED_FILE).toPath(), "revoked-token\n".getBytes("UTF-8"));
        ActivityController<CallRecorder> main = CloudTestSupport.startMain();
        main.get().findViewById(R.id.fab_dropbox).performClick();
        idle();
        main.pause();  // the Dropbox screen stays in the back stack while the upload is refused
        File f = queued("p444");
        runServiceToEnd();
        main.resume();
        idle();
        // After the refusal the app is unlinked and flags the token error. It also posts the
        // not-linked notification and leaves the file queued and not uploaded.
        assertFalse(MainAppData.getInstance().getDropboxLinked());
        assertTrue(MainAppData.getInstance().getDropboxTokenError());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.DROPBOX_NOT_LINKED_NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals(app.getString(R.string.not_linked), shadowOf(n).getContentText().toString());
        assertEquals(1, queueSize());  // kept for after the user links again
        assertFalse(new File(dropbox, "allcalls/" + f.getName()).exists());
    }

    private void link(String token) {
        // Links by writing the provider, token and linked flag straight into MainAppData, skipping
        // AuthActivity.
        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_DROPBOX);
        MainAppData.getInstance().setDropboxAccessToken(token);
        MainAppData.getInstance().setDropboxLinked(true);
    }

    /** A recording the list has shown, queued for upload. */
    private File queued(String number) throws Exception {
        File f = recording(MainAppData.getInstance().getDefaultStorageLocation(), number);
        // Reading the sync state creates the callbox row from the file name if missing, as showing
        // the list would.
        syncStatus(f);
        // Cleared so that runService finds the start request this upload makes.
        shadowOf(app).clearStartedServices();
        new FileUtil(app).uploadFiletoCloud(f, f.getParent(), true);
        return f;
    }

    /** Android starting the service the app asked for. */
    private void runService() {
        Intent started = CloudTestSupport.startedService(DropboxService.class);
        // Robolectric does not run requested services by itself, so the service is built from the
        // latest start intent.
        Robolectric.buildService(DropboxService.class, started).create().startCommand(0, 1);
    }

    private void runServiceToEnd() throws Exception {
        runService();
        // alreadyRunning goes false when the run ends, so the wait covers the whole upload
        // attempt.
        waitUntil(() -> !DropboxService.alreadyRunning);
    }

    private int queueSize() throws Exception {
        // Reads the upload queue file in the app's files folder and closes it at once, so the
        // service can open it again.
        QueueFile q = new QueueFile(new File(app.getFilesDir(), "queue-file"));
        int n = q.size();
        q.close();
        return n;
    }

    private static RecListFragment allCalls(CallRecorder main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // mIndex 0 is the All calls list.
            if (f instanceof RecListFragment && ((RecListFragment) f).mIndex == 0) return (RecListFragment) f;
        }
        throw new AssertionError("no All calls list");
    }

    /** A long press on the file's row once the list shows it. */
    private static void longPress(final RecListFragment list, final File f) throws Exception {
        final int[] pos = {-1};
        // Polls until the adapter holds the file's row, skipping headers and ads, and keeps its
        // position.
        waitUntil(() -> {
            for (int i = 0; i < list.mAdapter.getCount(); i++) {
                RecFileData d = list.mAdapter.getItem(i);
                if (!d.isheader && !d.isAd && f.getName().equals(d.filename)) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row view is built from the adapter and passed straight to the long-click listener,
        // with the position also used as the id.
        View row = list.mAdapter.getView(pos[0], null, list.mList);
        list.mList.getOnItemLongClickListener().onItemLongClick(list.mList, row, pos[0], pos[0]);
        // Idling lets the long-press bar fragment attach before a test looks it up.
        idle();
    }

    private static View bar(CallRecorder main) {
        // The long-press bar is the fragment tagged longpress; its buttons act on the rows
        // selected so far.
        return main.getSupportFragmentManager().findFragmentByTag("longpress").getView();
    }
}
