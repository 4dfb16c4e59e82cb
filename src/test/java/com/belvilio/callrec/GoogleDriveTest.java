/*
 * Checks Google Drive uploading end to end against a local directory: the system property
 * gdrive.stub.root sends uploads into a per-test temporary folder, so results are checked as plain
 * files under callrecorder. Drive is linked either through the settings screen or by setting the
 * MainAppData flags directly. upload() queues recordings through FileUtil, runs the
 * GoogleDriveService that queueing started, and waits until each file reports synced and the
 * service has cleared its running flag. Folder ids kept in default shared preferences are checked
 * to survive between runs.
 */
package com.belvilio.callrec;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.belvilio.callrec.CloudTestSupport.idle;
import static com.belvilio.callrec.CloudTestSupport.recording;
import static com.belvilio.callrec.CloudTestSupport.syncStatus;
import static com.belvilio.callrec.RecordingTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Link Google Drive, then queued recordings land in callrecorder/allcalls and favorites. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * A fresh folder per test, removed afterwards, so Drive contents never carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Set before anything uploads, so the service writes into this test's folder.
        System.setProperty("gdrive.stub.root", tmp.newFolder("drive").getPath());
        GoogleDriveService.alreadyRunning = false;  // a process-wide flag another test may have left set
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not write into this test's removed folder.
        System.clearProperty("gdrive.stub.root");
    }

    @Test
    public void linkThenUploadsLandInTheirFolders() throws Exception {
        CallRecorder main = CloudTestSupport.startMain().get();
        // The Drive button opens the settings fragment in settings_frame; its link button must
        // both link Drive and choose it as the cloud provider.
        main.findViewById(R.id.fab_gdrive).performClick();
        idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        settings.getView().findViewById(R.id.btn_link).performClick();
        idle();
        assertTrue(MainAppData.getInstance().getGdriveLinked());
        assertEquals(Consts.CLOUD_PROVIDER_GDRIVE, MainAppData.getInstance().getCloudProvider());

        // One recording in the default location and one in favorites; they must land in allcalls
        // and favorites respectively.
        File a = recording(MainAppData.getInstance().getDefaultStorageLocation(), "p111");
        File fav = recording(MainAppData.getInstance().getFavoritesStorageLocation(), "p222");
        upload(a, fav);
        File drive = new File(System.getProperty("gdrive.stub.root"), "callrecorder");
        // Comparing bytes confirms the upload copies the content and does not just create an empty
        // file.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(drive, "allcalls/" + a.getName()).toPath()));
        assertTrue(new File(drive, "favorites/" + fav.getName()).isFile());
        // Folder id saved by the first upload; the later upload must leave it unchanged, showing
        // the existing folder is reused.
        String allcallsId = PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);

        // A later run uploads into the same folders.
        File b = recording(MainAppData.getInstance().getDefaultStorageLocation(), "p333");
        upload(b);
        assertTrue(new File(drive, "allcalls/" + b.getName()).isFile());
        assertEquals(allcallsId, PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null));
        // Only callrecorder may exist at the Drive root; names starting with a dot are ignored.
        String[] top = drive.getParentFile().list((dir, name) -> !name.startsWith("."));
        assertArrayEquals(new String[]{"callrecorder"}, top);
    }

    @Test
    public void aDeletedAllcallsFolderIsMadeAgain() throws Exception {
        File drive = new File(System.getProperty("gdrive.stub.root"), "callrecorder");
        // With favorites present and allcalls missing, the upload must recreate allcalls beside it
        // without making a second favorites.
        assertTrue(new File(drive, "favorites").mkdirs());  // allcalls deleted by the user
        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
        MainAppData.getInstance().setGdriveLinked(true);
        File a = recording(MainAppData.getInstance().getDefaultStorageLocation(), "p444");
        upload(a);
        assertTrue(new File(drive, "allcalls/" + a.getName()).isFile());
        String[] folders = drive.list((dir, name) -> !name.startsWith("."));
        Arrays.sort(folders);
        assertArrayEquals(new String[]{"allcalls", "favorites"}, folders);
    }

    /** Queues the recordings (as the long-press bar does) and runs the service Android starts for them. */
    private void upload(final File... files) throws Exception {
        // Clears earlier service starts so startedService finds the one queued by this call.
        shadowOf(app).clearStartedServices();
        for (File f : files) {
            syncStatus(f);
            // Each file is queued with its own directory, and recordings from the favorites
            // location end up under favorites.
            new FileUtil(app).uploadFiletoCloud(f, f.getParent(), true);
        }
        Intent started = CloudTestSupport.startedService(GoogleDriveService.class);
        // Robolectric does not run started services on its own, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(GoogleDriveService.class, started).create().startCommand(0, 1);
        // Finishes only once every file is synced and alreadyRunning is false again, so a
        // following upload() can begin a new run.
        waitUntil(() -> {
            for (File f : files) {
                if (syncStatus(f) != FileUtil.SYNC_STATUS_SYNCED) return false;
            }
            return !GoogleDriveService.alreadyRunning;
        });
    }
}
