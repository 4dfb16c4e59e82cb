/*
 * Robolectric tests of the ad settings. The first test copies the stub server's data into a
 * temporary folder, writes the responses for this case and starts MakerServer on that copy. It
 * then starts the app, waits until the background fetches end, and checks what the app stored. The
 * second test checks that the exit and player native ad singletons each return the ad they were
 * given.
 */
package com.belvilio.callrec;

import android.app.Application;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.belvilio.lib.ads.AdUpdateService;
import com.belvilio.lib.ads.AdsSettingsHolder;
import com.belvilio.lib.ads.AdmobWrapper;
import com.belvilio.lib.ads.MediationData;
import com.belvilio.lib.ads.MediationUpdateService;
import com.belvilio.lib.ads.MediationWrapper;
import com.belvilio.stubserver.MakerServer;
import com.facebook.ads.NativeAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static com.belvilio.callrec.RecordingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Ad settings: the keywords, mediation provider and ad switches come from the maker's servers. */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {
    /**
     * It gives each test a new temporary folder and deletes it afterward, so the responses written
     * here never change the stub data in the project.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startFetchesKeywordsProviderAndSwitches() throws Exception {
        File data = copyOfServerData();
        // The keyword text "call recorder" is expected to come back as the set of its two words.
        write(data, "cms.sample-host.example/keywords/q/callrec", "call recorder");
        // In the provider response, "pi" 1 is expected as the mediation provider and "kw" "voice
        // memo" as its keywords.
        write(data, "ads.sample-host.example/adprovider", "{\"pi\":1,\"kw\":\"voice memo\"}");
        // The three switches 0, 1 and 0 are expected back from getUseAdsInList, getUseExitDialog
        // and getUsePlayerAd.
        write(data, "config.example/scal.txt", "{\"uselist\":0,\"useexit\":1,\"useplayer\":0}");
        MakerServer server = MakerServer.start(data);
        // The server is stopped in finally even when an assertion fails, so later tests don't meet
        // a server still running.
        try {
            Application app = startFetchingAdSettings().getApplication();
            assertEquals(new HashSet<String>(Arrays.asList("call", "recorder")), AdmobWrapper.getKeywords(app));
            MediationData mediation = new MediationWrapper("callrec", 2, 0, null).getMediationData(app);
            assertEquals(1, mediation.provider);
            assertEquals(new HashSet<String>(Arrays.asList("voice", "memo")), mediation.getKeywords());
            assertEquals(0, MainAppData.getInstance().getUseAdsInList());
            assertEquals(1, MainAppData.getInstance().getUseExitDialog());
            assertEquals(0, MainAppData.getInstance().getUsePlayerAd());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nativeAdsLoadedForTheExitAndPlayerScreensAreHandedOut() {
        NativeAd exit = new NativeAd(), player = new NativeAd();
        FacebookNativeExitAd.getInstance().onAdLoaded(exit);
        FacebookNativePlayerAd.getInstance().onAdLoaded(player);
        assertSame(exit, FacebookNativeExitAd.getInstance().getNativeAd());
        assertSame(player, FacebookNativePlayerAd.getInstance().getNativeAd());
        // Both singletons live as long as the process, so the test resets them before it ends.
        FacebookNativeExitAd.getInstance().resetAd();
        FacebookNativePlayerAd.getInstance().resetAd();
    }

    /**
     * The main screen started as a phone starts it, with the maker's servers reachable: a new
     * process (no ad settings cached by another test), the device clock at the real time
     * (Robolectric's starts in 1970, when the keywords' "never fetched" counts as today), and
     * Android running the ad services the screen starts. Returns once the fetches have ended.
     */
    static CallRecorder startFetchingAdSettings() throws Exception {
        // The steps run in order: a clean process, then the real clock, then the main screen, and
        // then the two ad services it starts.
        RecordingTestSupport.freshProcess();
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        final CallRecorder main = CloudTestSupport.startMain().get();
        Robolectric.buildService(AdUpdateService.class, CloudTestSupport.startedService(AdUpdateService.class))
                .create().startCommand(0, 1);
        Robolectric.buildIntentService(MediationUpdateService.class, CloudTestSupport.startedService(MediationUpdateService.class))
                .create().handleIntent();
        waitUntil(() -> AdsSettingsHolder.getKeywordsDate(main) > 0);  // AdUpdateService's own thread
        // The task only marks a point in the serial executor's queue, so it can run only after
        // every AsyncTask queued before it.
        FutureTask<Void> afterAdParams = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterAdParams);  // runs once AdParamsAsyncTask has run
        // If the queue has not reached this task within 30 seconds, get throws TimeoutException
        // and the test fails.
        afterAdParams.get(30, TimeUnit.SECONDS);
        return main;
    }

    private File copyOfServerData() throws Exception {
        final Path from = new File("stubs/server-data").toPath(), to = tmp.newFolder("server-data").toPath();
        // try-with-resources closes the directory stream that Files.walk keeps open.
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk gives each directory before its contents, so every folder exists before
            // the files in it are copied. The root gives an empty relative path, which resolves to
            // the target folder itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest);
                else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to.toFile();
    }

    private static void write(File root, String path, String body) throws Exception {
        // Files.write creates the file or replaces what it held, but it does not create missing
        // parent folders.
        Files.write(new File(root, path).toPath(), body.getBytes("UTF-8"));
    }
}
