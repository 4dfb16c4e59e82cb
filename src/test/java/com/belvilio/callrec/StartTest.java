/*
 * Starts the app for this and other tests, and checks the launcher's main screen.
 * launcherOpensMainScreen serves ad settings from a local maker server, and the server only runs
 * while the app starts. It then prints the fetched ad settings, collects the visible texts with
 * texts(), and checks the tabs and widgets. Finally it draws the window's decor view into
 * target/main-screen.png, which needs native graphics mode to produce real pixels.
 */
package com.belvilio.callrec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilio.lib.ads.AdmobWrapper;
import com.belvilio.lib.ads.MediationWrapper;
import com.belvilio.stubserver.MakerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens the main screen. Also the README's start command: with the maker's
 * servers answering from stubs/server-data, it prints the ad settings fetched at the start and the
 * screen's texts, and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Gets the activity from the controller that CloudTestSupport.startMain returns.
     */
    static CallRecorder startApp() {
        return CloudTestSupport.startMain().get();
    }

    /**
     * Walks the views depth first and stops at any view that is not VISIBLE, so nothing inside a
     * hidden or gone group is collected. Text views with empty text are skipped.
     */
    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        MakerServer server = MakerServer.start(new File("stubs/server-data"));
        CallRecorder main;
        try {
            main = AdSettingsTest.startFetchingAdSettings();
        } finally {
            server.stop();
        }
        System.out.println("Ad settings: keywords " + AdmobWrapper.getKeywords(main) + ", provider "
                + new MediationWrapper("callrec", 2, 0, null).getMediationData(main).provider
                + ", switches list " + MainAppData.getInstance().getUseAdsInList() + " exit "
                + MainAppData.getInstance().getUseExitDialog() + " player " + MainAppData.getInstance().getUsePlayerAd());
        View root = main.getWindow().getDecorView();
        List<String> shown = new ArrayList<String>();
        texts(root, shown);
        System.out.println("Screen texts: " + shown);
        assertTrue(shown.contains("All calls"));
        assertTrue(shown.contains("Favorites"));
        assertEquals("Contacts", main.mTabAdapter.getPageTitle(2));
        assertNotNull(main.findViewById(R.id.graph_view));
        assertTrue(shown.contains(main.getString(R.string.recording_off)));
        // getGlobalVisibleRect returns false when no part of the view is on screen, so this fails
        // if the player strip takes up space.
        assertFalse("no blank player strip", main.findViewById(R.id.player_holder).getGlobalVisibleRect(new Rect()));

        // The bitmap takes the decor view's laid-out size, and the PNG path is relative to the
        // working directory.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
