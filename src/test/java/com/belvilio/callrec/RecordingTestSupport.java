package com.belvilio.callrec;

import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;

import com.belvilio.callrec.CallDbData.CallboxTable;
import com.belvilio.lib.ads.AdsSettingsHolder;
import com.belvilio.lib.ads.MediationSettingsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup for the recordings tests: the app's process-wide singletons start fresh, a
 * recording is a short WAV file plus its callbox row, and a wait idles the main looper while the
 * app's background tasks finish.
 */
class RecordingTestSupport {

    /**
     * A new process starts without the singletons a previous test left behind, and, as Android
     * starts an app that targets 24 or later, with a file:// Uri handed to another app refused.
     */
    static void freshProcess() throws Exception {
        if (CallRecorderApp.getInstance().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        for (Class<?> c : new Class<?>[]{CallDataManager.class, MultiSelectList.class, AdsSettingsHolder.class,
                MediationSettingsHolder.class}) {
            Field f = c.getDeclaredField(c.getName().endsWith("Holder") ? "settings" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static String allCalls() {
        File dir = new File(MainAppData.getInstance().getDefaultStorageLocation());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    static String favorites() {
        File dir = new File(MainAppData.getInstance().getFavoritesStorageLocation());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A 0.1 s mono 8 kHz WAV in folder, dated when, with its row as RecordService stores it. */
    static RecFileData recording(String folder, String filename, String phone, String type, long when,
                                 int seconds) throws Exception {
        File f = new File(folder, filename);
        int data = 1600;
        byte[] b = new byte[44 + data];
        put(b, 0, "RIFF"); le(b, 4, 36 + data, 4); put(b, 8, "WAVEfmt "); le(b, 16, 16, 4);
        le(b, 20, 1, 2); le(b, 22, 1, 2); le(b, 24, 8000, 4); le(b, 28, 16000, 4); le(b, 32, 2, 2);
        le(b, 34, 16, 2); put(b, 36, "data"); le(b, 40, data, 4);
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        f.setLastModified(when);
        RecFileData d = new RecFileData();
        d.fullPath = f.getAbsolutePath();
        d.filename = filename;
        d.Phone = phone;
        d.type = type;
        d.timestamp = "" + when;
        d.duration = "" + seconds;
        d.size = (int) f.length();
        d.format = "wav";
        CallDataManager.getInstance().insertData(d);
        return d;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int at, int v, int n) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** The stored row for path, or null: unlike CallDataManager.getData this never creates one. */
    static RecFileData row(String path) {
        CallDbHelper h = new CallDbHelper(CallRecorderApp.getInstance());
        Cursor c = h.getReadableDatabase().query(CallboxTable.TABLE_NAME, null,
                CallboxTable.COLUMN_FULL_PATH + " = ?", new String[]{path}, null, null, null);
        boolean found = c.moveToFirst();
        c.close();
        h.close();
        return found ? CallDataManager.getInstance().getData(path, new File(path)) : null;
    }

    /** Idles the main looper until the condition holds (background loads post their results). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
        }
    }
}
