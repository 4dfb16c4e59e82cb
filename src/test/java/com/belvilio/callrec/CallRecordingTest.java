/*
 * Robolectric tests follow a call from the phone-state broadcasts through RecordService to the
 * saved file, its callbox row, the new-recordings notification and the after-call popup intent. A
 * fake audio source feeds a sine tone to the recorder, while the test drives the main looper by
 * hand and builds each service from the intent the app asked Android to start. Other tests check
 * three things. A storage location that is a plain file yields no popup and no new recording.
 * FilterResolver follows the chosen record type and contact lists. WaveWriter's header and data
 * bytes match the WAV layout both when writing and when reading.
 */
package com.belvilio.callrec;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A call is recorded from the phone-state broadcasts; the contact filter; the WAV writer's files. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    /**
     * The Robolectric application, used to send broadcasts and to read the started and stopped
     * intents from its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        RecordingTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Ann and Bob are contacts 7 and 8. filterRules depends on these ids and on +15551111
        // matching no contact.
        Robolectric.buildContentProvider(ContactsGraphTest.ContactsProvider.class).create("com.android.contacts");
        ContactsGraphTest.addContact(7, "Ann", "+15559876");
        ContactsGraphTest.addContact(8, "Bob", "+15550000");
    }

    @After
    public void tearDown() {
        // The fake audio source is held by the shadow across tests, so it is cleared to keep later
        // tests from reading the tone.
        ShadowAudioRecord.clearSource();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent for cls that was: 0 an activity started, 1 a service started, 2 a service stopped. */
    private Intent next(Class<?> cls, int kind) {
        // Each poll takes an intent off the shadow's queue, so both the intents skipped for other
        // components and the one returned are gone for later calls. Null means the queue ran out
        // without a match.
        for (Intent i; (i = kind == 0 ? shadowOf(app).getNextStartedActivity()
                : kind == 1 ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            if (new ComponentName(app, cls).equals(i.getComponent())) return i;
        }
        return null;
    }

    /** Plays an outgoing call to number, the line fed a 440 Hz tone, hung up once the recorder has read some. */
    private void call(String number) throws Exception {
        final AtomicInteger delivered = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                // Sample i of this read is 8000·sin(2π·440·t/22050), where t is the running sample
                // count. The phase therefore continues across reads at 22050 samples per second,
                // and the values stay well inside the short range.
                for (int i = 0; i < size; i++) a[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (delivered.get() + i) / 22050));
                // Sleeping for the samples' real duration, about 46 ms for 1024 samples, paces the
                // recorder's thread like a live line; an interrupt ends the read with 0 samples.
                try { Thread.sleep(size * 1000L / 22050); } catch (InterruptedException e) { return 0; }
                delivered.addAndGet(size);
                return size;
            }
        });
        // The number is announced first, then OFFHOOK starts the call; the receiver's request to
        // start RecordService is only queued until the looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        Intent start = next(RecordService.class, 1);
        assertNotNull(start);
        // Robolectric does not run requested services itself, so the test builds RecordService
        // from the queued start intent.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        // Hanging up before the recorder has read anything would leave no audio; waiting for the
        // first delivered samples makes the file longer than its header.
        RecordingTestSupport.waitUntil(() -> delivered.get() > 0);
        // IDLE ends the call, which must lead to a request to stop RecordService. Destroying the
        // built service then runs its shutdown, and the final idle lets posted work, such as
        // starting the popup, run.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertNotNull(next(RecordService.class, 2));
        service.destroy();
        idle();
    }

    /** The call graph's count for today, or -1 before it has loaded. */
    private static int todayInGraph(CallRecorder main) {
        // Today's point on the graph page currently shown; its count lets the test wait for the
        // reload that follows a new recording.
        for (PointData p : ((GraphViewFragment) main.mGraphAdapter.getExistingItem()).gv.points) {
            if (p.scgd.isToday) return p.scgd.callNum;
        }
        return -1;
    }

    private static int le32(byte[] b, int at) {
        // Reads a 32-bit value stored little-endian at offset at, the byte order of WAV header
        // fields.
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    @Test
    public void callIsRecordedAsWavAndMp3() throws Exception {
        // Recording is switched on and format 1 is chosen, which the failure test below marks as
        // WAV.
        MainAppData.getInstance().setRecording(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_AUDIO_FORMAT", 1).commit();
        File dir = new File(Environment.getExternalStorageDirectory(), "callrecorder/allcalls");
        ActivityController<CallRecorder> main = CloudTestSupport.startMain();
        // The graph must show zero calls for today before the call, so that a count of 1 later
        // means this recording.
        RecordingTestSupport.waitUntil(() -> todayInGraph(main.get()) == 0);

        // The main screen is paused during the call and resumed after it; the wait then checks
        // that the resumed screen counts the new recording.
        main.pause();
        call("+15551234");
        main.resume();
        RecordingTestSupport.waitUntil(() -> todayInGraph(main.get()) == 1);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        File wav = files[0];
        byte[] b = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(b, 8, 4, "US-ASCII"));
        // Offset 40 holds the data size, the file length minus the 44-byte header; offset 4 holds
        // the RIFF size, the file length minus the first 8 bytes.
        assertEquals(b.length - 44, le32(b, 40));
        assertEquals(b.length - 8, le32(b, 4));
        assertTrue("audio was written", b.length > 44);

        SQLiteDatabase db = new CallDbHelper(app).getReadableDatabase();
        // The row is keyed by full path; its phone, type and format must describe an outgoing WAV
        // call to the dialled number.
        Cursor row = db.rawQuery("SELECT Phone, type, format, duration FROM callbox WHERE FullPath = ?", new String[]{wav.getAbsolutePath()});
        assertTrue(row.moveToFirst());
        assertEquals("+15551234 out wav", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
        String duration = row.getString(3);
        row.close();

        assertEquals(1, MainAppData.getInstance().getNewRecoringsCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("1 new recordings",
                shadowOf(nm).getNotification(NotificationUtil.RECORDING_NOTIFICATION_ID).extras.getCharSequence("android.text").toString());

        // The popup intent carries the same values: size is the file length in bytes, duration is
        // the row's string, and date is a millisecond timestamp within a minute of now.
        Intent popup = next(AfterCallActivity.class, 0);
        assertNotNull(popup);
        assertEquals("+15551234", popup.getStringExtra("phone"));
        assertEquals(wav.getName(), popup.getStringExtra("filename"));
        assertEquals("out", popup.getStringExtra("type"));
        assertEquals("wav", popup.getStringExtra("format"));
        assertEquals(b.length, popup.getIntExtra("size", -1));
        assertEquals(duration, popup.getStringExtra("duration"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(popup.getStringExtra("date"))) < 60000);

        // Format 0 gives MP3 for the second call, to Bob.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_AUDIO_FORMAT", 0).commit();
        call("+15550000");
        File mp3 = new File(dir, next(AfterCallActivity.class, 0).getStringExtra("filename"));
        assertTrue(mp3.getName().endsWith(".mp3"));
        b = Files.readAllBytes(mp3.toPath());
        // The first two bytes must start with the MPEG frame sync, eleven set bits, which masked
        // gives 0xFFE0.
        assertEquals("an MPEG audio frame", 0xFFE0, (b[0] & 0xFF) << 8 | b[1] & 0xE0);
        // The new-recordings count accumulates across both calls.
        assertEquals(2, MainAppData.getInstance().getNewRecoringsCount());
    }

    @Test
    public void aRecordingThatCannotBeWrittenIsNotStored() throws Exception {
        // A regular file where the storage folder should be means no recording folder can be made
        // under it.
        File notAFolder = new File(app.getFilesDir(), "storage");
        assertTrue(notAFolder.createNewFile());
        MainAppData.getInstance().setStorageLocation(notAFolder.getPath(), 0);
        for (int format : new int[]{1, 0}) {  // WAV, MP3
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_AUDIO_FORMAT", format).commit();
            Intent start = new Intent(app, RecordService.class).putExtra("phonenumber", "+15551234").putExtra("calltype", "out");
            // Each service is started and destroyed straight away, with no phone-state broadcasts,
            // once per format.
            Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1).destroy();
            idle();
        }
        // Neither format may start the popup or raise the new-recordings count.
        assertNull(next(AfterCallActivity.class, 0));
        assertEquals(0, MainAppData.getInstance().getNewRecoringsCount());
    }

    @Test
    public void filterRules() {
        // FilterResolver reads the record type and contact lists from ContactDbList, so changes
        // made through lists apply to the next shouldRecord call.
        FilterResolver fr = new FilterResolver(app);
        ContactDbList lists = ContactDbList.getinstance(app);
        String ann = "+15559876", bob = "+15550000", stranger = "+15551111";

        // No type chosen yet, and "record all": every call.
        for (String type : new String[]{null, "1"}) {
            if (type != null) lists.saverectype(type);
            // Both before any type is saved and with type 1, every number passes, including a
            // stranger and the empty string.
            assertTrue(fr.shouldRecord(ann) && fr.shouldRecord(bob) && fr.shouldRecord(stranger) && fr.shouldRecord(""));
        }

        // "Ignore these": the first build ticks every contact in list 1; unticking Bob records him again.
        lists.saverectype("2");
        // With type 2 the first check builds list 1 from every contact, so Ann is ignored; the
        // last contact id seen becomes 8, the highest present.
        assertFalse(fr.shouldRecord(ann));
        assertEquals(8, MainAppData.getInstance().getLastContactId());
        // Removing Bob's id from list 1 makes him recorded again; the stranger and the empty
        // number are recorded under this type too.
        lists.removefromlist("8", 1);
        assertTrue(fr.shouldRecord(bob));
        assertTrue(fr.shouldRecord(stranger));
        assertTrue(fr.shouldRecord(""));
        // A contact added later starts ticked, so ignored.
        ContactsGraphTest.addContact(9, "Cy", "+15552222");
        // Cy's id 9 is above the stored last id of 8, so he is ticked on this check and ignored.
        assertFalse(fr.shouldRecord("+15552222"));
        assertTrue(fr.shouldRecord(bob));

        // "Record only these": only contacts ticked in list 2.
        lists.saverectype("3");
        // Type 3 records only members of list 2. Bob is added, so he passes, while Ann, the
        // stranger and the empty number do not.
        lists.addtolist("8", 2);
        assertTrue(fr.shouldRecord(bob));
        assertFalse(fr.shouldRecord(ann));
        assertFalse(fr.shouldRecord(stranger));
        assertFalse(fr.shouldRecord(""));
    }

    @Test
    public void waveWriterMakesValidFiles() throws Exception {
        File dir = app.getFilesDir();
        short[] pcm = new short[1000];
        // Samples run from -12000 upward in steps of 31, so the first one written has a known byte
        // pattern.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (i * 31 - 12000);

        WaveWriter w = new WaveWriter();
        File wav = new File(dir, "t.wav");
        // Two channels of 16-bit samples at 44100 Hz. writeData counts are in shorts, so 1000 and
        // then 500 samples make 3000 bytes after the 44-byte header.
        w.setAudioData(WaveWriter.FORMAT_PCM, (short) 2, 44100, (short) 16, 0, 2000, wav.getAbsolutePath());
        w.writeHeader();
        w.writeData(pcm, 1000);
        w.writeData(pcm, 500);
        w.closeFile();
        w.closeFile(); // a second close changes nothing
        byte[] b = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 3000, b.length);
        WaveWriter r = new WaveWriter();
        // read returns the header length, 44, and takes the data size and format from the header
        // bytes.
        assertEquals(44, r.read(new ByteArrayInputStream(b)));
        assertEquals(3000, r.getNumBytes());
        assertEquals(2, r.getNumChannels());
        assertEquals(44100, r.getSampleRate());
        assertEquals(44100 * 4, le32(b, 28)); // byte rate
        // The RIFF size 3036 is the 3044-byte file minus its first 8 bytes.
        assertEquals(3036, le32(b, 4));
        assertArrayEquals(new byte[]{(byte) 0x20, (byte) 0xD1}, Arrays.copyOfRange(b, 44, 46)); // -12000 little-endian

        b[36] = 'x'; // no data chunk where it must be
        try {
            // Offset 36 is where the data chunk id must begin; with it overwritten, read must
            // throw IOException instead of returning a header length.
            new WaveWriter().read(new ByteArrayInputStream(b));
            fail();
        } catch (IOException expected) {
        }
    }
}
