/*
 * Drives the settings screens behind the fab menu in Robolectric and checks what each screen
 * stores. The @Before method points the app's storage at a temporary folder before any test starts
 * the app with StartTest.startApp. Each screen test then opens its screen with openSettings,
 * clicks or sets its views, and reads the default SharedPreferences keys and MainAppData getters
 * back. The helper recording() fakes recordings of a chosen size and age, so the count, size and
 * age limits have something to delete. The last test calls MemoryManager directly, with no screen
 * at all.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import io.feeeei.circleseekbar.CircleSeekBar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens of the fab menu, and MemoryManager's limits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Each test gets its own empty root, so recordings made by one test never show up in another
     * test's file count.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SharedPreferences prefs;
    private File calls;

    @Before
    public void storage() {
        // This runs before startApp, so the main screen, the memory screen and MemoryManager all
        // scan the temporary root rather than real storage.
        MainAppData.getInstance().setStorageLocation(tmp.getRoot().getPath(), 0);
        // The folder is created here because recording() writes into it directly, before the app
        // has had a chance to create it.
        calls = new File(MainAppData.getInstance().getDefaultStorageLocation());
        calls.mkdirs();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A recording file of the given size, last modified minutesAgo before now. */
    private static File recording(File dir, String name, long minutesAgo, long size) throws Exception {
        File f = new File(dir, name);
        // setLength gives the file exactly size bytes without writing any content, and the byte
        // count is all that the size limit measures.
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        // The age is minutesAgo times 60,000 ms back from now. For example, 12 - i in the
        // file-count test gives file 0 an age of 12 minutes and file 11 an age of 1 minute.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return f;
    }

    /** Opens the fab menu and taps one of its buttons; returns the screen shown in the settings frame. */
    static Fragment openSettings(CallRecorder main, int fabId) {
        // The click commits a fragment transaction that runs later on the main looper. The idle
        // lets it run, and without it findFragmentById would not yet see the new screen.
        main.fabMenu.expand();
        main.findViewById(fabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Callers cast the result to the screen they expect, so a wrong fab id fails as a
        // ClassCastException instead of a silent mismatch.
        return main.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
    }

    @Test
    public void recordingScreenStoresSwitchSourceAndFormat() throws Exception {
        CallRecorder main = StartTest.startApp();
        SettingsFragment screen = (SettingsFragment) openSettings(main, R.id.fab_record);
        CheckBox record = (CheckBox) screen.getView().findViewById(R.id.recording_check);
        assertFalse("recording is off until switched on", record.isChecked());
        record.performClick();
        assertTrue(MainAppData.getInstance().isRecordingEnabled());
        assertEquals(main.getString(R.string.recording_on), ((Button) main.findViewById(R.id.big_button)).getText());

        // RecordService reads both keys: format 1 is WAV, the source goes to AudioRecord
        ((Spinner) screen.getView().findViewById(R.id.audio_format_spinner)).setSelection(1);
        ((Spinner) screen.getView().findViewById(R.id.audio_source_spinner)).setSelection(0);
        // Spinner selections reach their listener through the main looper, so the looper is idled
        // before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("PREF_AUDIO_FORMAT", 0));
        // The audio source is stored as the value at position 0 of audio_source_values, not as the
        // position itself. The format, by contrast, is stored as its position, 1.
        assertEquals(main.getResources().getIntArray(R.array.audio_source_values)[0], prefs.getInt("PREF_AUDIO_SOURCE", -1));
    }

    @Test
    public void storageScreenLimitsToTenFilesAndCleanupLeavesTheNewestTen() throws Exception {
        // Makes twelve 1000-byte files, with suffixes 0 to 11 after p1555000 and ages from 12
        // minutes down to 1, so files 0 and 1 are the oldest.
        for (int i = 0; i < 12; i++) recording(calls, "callrec_a_b_p1555000" + i + ".wav", 12 - i, 1000);
        CallRecorder main = StartTest.startApp();
        MemorySettingsFragment screen = (MemorySettingsFragment) openSettings(main, R.id.fab_memory);
        final TextView used = (TextView) screen.getView().findViewById(R.id.files_occupied);
        assertEquals("12", used.getText().toString());

        screen.getView().findViewById(R.id.memory_limit_check).performClick();
        // ib1 selects limiting by file count, which is stored as MEMORY_LIMIT_TYPE 1. Seekbar
        // position 0 is stored as FILE_NUMBER_LIMIT_OPTION 0, which the label shows as 10 files.
        screen.getView().findViewById(R.id.ib1).performClick(); // limit by number of files
        ((SeekBar) screen.getView().findViewById(R.id.seekbar)).setProgress(0);
        assertEquals("10 files", ((TextView) screen.getView().findViewById(R.id.limit_desc)).getText().toString());
        assertTrue(prefs.getBoolean("USE_MEMORY_LIMIT", false));
        assertEquals(1, prefs.getInt("MEMORY_LIMIT_TYPE", 0));
        assertEquals(0, prefs.getInt("FILE_NUMBER_LIMIT_OPTION", -1));

        screen.getView().findViewById(R.id.btn_cleanup).performClick();
        // Cleanup finishes in the background and updates the label when it is done, so the test
        // waits for "10" instead of checking straight away.
        RecordingTestSupport.waitUntil(() -> used.getText().toString().equals("10"));
        assertEquals(10, calls.list().length);
        // With 12 files and a limit of 10, the two files removed must be the ones modified 12 and
        // 11 minutes ago.
        assertFalse("the two oldest are gone", new File(calls, "callrec_a_b_p15550000.wav").exists()
                || new File(calls, "callrec_a_b_p15550001.wav").exists());
    }

    @Test
    public void notificationScreenStoresItsChoicesAndShowsThemAgain() throws Exception {
        // Robolectric cannot decode a raw sound. The transform names each descriptor source by its
        // offset, and the provider gives every source 1000 ms, so the player prepares and reports
        // that it is playing.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw sound at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallRecorder main = StartTest.startApp();
        NotificationSettingsFragment screen =
                (NotificationSettingsFragment) openSettings(main, R.id.fab_notification);
        CheckBox sound = (CheckBox) screen.getView().findViewById(R.id.play_sound_check);
        assertFalse(sound.isChecked());
        sound.performClick();
        screen.getView().findViewById(R.id.notification_bar_check).performClick();
        ((SeekBar) screen.getView().findViewById(R.id.seekBarVolume)).setProgress(80);
        ((Spinner) screen.getView().findViewById(R.id.sound_type_spinner)).setSelection(1); // Coin drop
        shadowOf(Looper.getMainLooper()).idle();
        AssetFileDescriptor coin = main.getResources().openRawResourceFd(R.raw.coindrop);
        // The expected source is built from the same descriptor of R.raw.coindrop. Equality
        // therefore shows that spinner position 1 loaded the coin sound into the screen's player.
        assertEquals(DataSource.toDataSource(coin.getFileDescriptor(), coin.getStartOffset(), coin.getLength()),
                shadowOf(screen.m_player).getDataSource());
        assertTrue("the chosen sound plays", screen.m_player.isPlaying());
        assertTrue(prefs.getBoolean("PREF_NOTIFY_SOUND", false));
        // One click on notification_bar_check leaves the display of notifications off.
        assertFalse("RecordService shows no new-recordings notification", MainAppData.getInstance().getDisplayNotifications());
        assertEquals(80, prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50));
        assertEquals(1, prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0));

        // After going back, reopening builds a new fragment, so the checked boxes and seekbar
        // values below can only come from the stored preferences.
        screen.getView().findViewById(R.id.ll_title).performClick(); // back
        shadowOf(Looper.getMainLooper()).idle();
        screen = (NotificationSettingsFragment) openSettings(main, R.id.fab_notification);
        assertTrue(((CheckBox) screen.getView().findViewById(R.id.play_sound_check)).isChecked());
        assertFalse(((CheckBox) screen.getView().findViewById(R.id.notification_bar_check)).isChecked());
        assertEquals(80, ((SeekBar) screen.getView().findViewById(R.id.seekBarVolume)).getProgress());
    }

    /** Half a second of samples of g m/s², starting at the given second. */
    private static void shake(ShadowSensorManager sensors, Sensor accel, int second, float g) {
        // Sends nine samples 60 ms apart, which spans 0.48 s. Timestamps start at second × 10^9
        // ns, so a later call's samples always follow an earlier call's.
        for (int i = 0; i <= 8; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                    .setValues(new float[]{0, 0, g}).setTimestamp(second * 1_000_000_000L + i * 60_000_000L).build());
        }
    }

    @Test
    public void shakeScreenTestsWithTheStoredSensitivity() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(sm);
        sensors.addSensor(accel);
        // Stored before the app starts, so the screen loads it on creation. The circle bar then
        // shows the stored 20 as 10.
        MainAppData.getInstance().setShakeSensitivity(20);

        CallRecorder main = StartTest.startApp();
        ShakeSettingsFragment screen = (ShakeSettingsFragment) openSettings(main, R.id.fab_shake);
        assertEquals(10, ((CircleSeekBar) screen.getView().findViewById(R.id.seekBar1)).getCurProcess());
        Button test = (Button) screen.getView().findViewById(R.id.button_shake_me);
        shake(sensors, accel, 1, 15); // above the default 13, below the stored 20
        assertEquals(main.getString(R.string.shake_me), test.getText().toString());
        // 25 m/s² passes the stored 20, so this burst changes the button text to shake_detected.
        shake(sensors, accel, 2, 25);
        assertEquals(main.getString(R.string.shake_detected), test.getText().toString());

        screen.getView().findViewById(R.id.shake_check).performClick();
        assertTrue(MainAppData.getInstance().getShakeEnabled());
    }

    @Test
    public void memoryManagerLimitsBySizeAndAge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File big = tmp.newFolder("size");
        // Makes three files of 3 MB each: s0 is the oldest (3 minutes) and s2 the newest (1
        // minute).
        for (int i = 0; i < 3; i++) recording(big, "s" + i + ".mp3", 3 - i, 3 * 1024 * 1024);
        prefs.edit().putInt("MEMORY_LIMIT_TYPE", 2).putInt("FILE_SIZE_LIMIT_OPTION", 0).commit(); // 5 MB
        // The result is checked as soon as runCleanup returns, so this call deletes on the calling
        // thread.
        new MemoryManager(big.getPath(), app, 0).runCleanup();
        // The limit type and option are set, but USE_MEMORY_LIMIT is not yet true, and with it off
        // nothing is removed.
        assertEquals("limit off: nothing deleted", 3, big.list().length);
        prefs.edit().putBoolean("USE_MEMORY_LIMIT", true).commit();
        new MemoryManager(big.getPath(), app, 0).runCleanup();
        String[] kept = big.list();
        Arrays.sort(kept);
        // Going from newest to oldest: s2 makes 3 MB, and s1 brings the total to 6 MB yet stays,
        // so only s0 after it goes. The file that crosses the limit is kept.
        assertArrayEquals("size: kept until the total passes 5 MB", new String[]{"s1.mp3", "s2.mp3"}, kept);

        File old = tmp.newFolder("age");
        recording(old, "young.wav", 2 * 24 * 60, 10);
        // The files are 2 and 10 days old. Against option 0's 7 days, only the 10-day-old file is
        // past the limit.
        recording(old, "old.wav", 10 * 24 * 60, 10);
        prefs.edit().putInt("MEMORY_LIMIT_TYPE", 3).putInt("FILE_DATE_LIMIT_OPTION", 0).commit(); // 7 days
        new MemoryManager(old.getPath(), app, 0).runCleanup();
        assertArrayEquals("age: older than 7 days goes", new String[]{"young.wav"}, old.list());
    }
}
