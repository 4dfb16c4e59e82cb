package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the cloud and first-start tests: start the app, make recordings, wait for background work. */
final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /** The launcher, followed to the main screen; the controller lets a test pause and resume it. */
    static ActivityController<CallRecorder> startMain() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CallRecorder.class.getName(), next.getComponent().getClassName());
        ActivityController<CallRecorder> main = Robolectric.buildActivity(CallRecorder.class, next).setup();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest request to start the given service. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(service.getSimpleName() + " was not started", found);
        return found;
    }

    /** A recording as RecordService names it, in the given folder. */
    static File recording(String folder, String number) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        File f = new File(dir, "callrec_20240105_101500_" + number + ".wav");
        FileOutputStream out = new FileOutputStream(f);
        out.write(("RIFF audio of " + number).getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** The callbox row's sync state (the row is made from the file name if the list never showed it). */
    static int syncStatus(File f) {
        return CallDataManager.getInstance().getData(f.getAbsolutePath(), f).sync_status;
    }
}
