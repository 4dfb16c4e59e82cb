/*
 * Robolectric tests drive AfterCallActivity, the screen opened after a recording ends, and
 * NewNoteActivity, which saves a note and renames a recording. Each test seeds recordings through
 * RecordingTestSupport, which creates both the file and its callbox row. It then opens the screen
 * with explicit extras and checks the files on disk and the rows that RecordingTestSupport.row
 * reads back. The popup test follows each button to the activity it starts or the file change it
 * makes. The note test chains three saves on the same recording, so their order matters.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static com.belvilio.callrec.RecordingTestSupport.allCalls;
import static com.belvilio.callrec.RecordingTestSupport.favorites;
import static com.belvilio.callrec.RecordingTestSupport.recording;
import static com.belvilio.callrec.RecordingTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The after-call popup; the note and rename screen. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

    @Before
    public void setUp() throws Exception {
        RecordingTestSupport.freshProcess();
    }

    /** The popup as RecordService opens it for a recording. */
    private static Activity popup(RecFileData d) {
        // The extras are copied field by field from one RecFileData, with the timestamp sent under
        // the key date, so the popup sees the recording as the recording service would describe
        // it.
        Intent i = new Intent(CallRecorderApp.getInstance(), AfterCallActivity.class);
        i.putExtra("phone", d.Phone);
        i.putExtra("filename", d.filename);
        i.putExtra("duration", d.duration);
        i.putExtra("type", d.type);
        i.putExtra("format", d.format);
        i.putExtra("size", d.size);
        i.putExtra("date", d.timestamp);
        // setup() runs create, start and resume, so the returned popup has its views bound and its
        // click listeners ready.
        return Robolectric.buildActivity(AfterCallActivity.class, i).setup().get();
    }

    @Test
    public void popupButtonsReachTheirResults() throws Exception {
        // Registers the in-memory contacts provider and one contact, so the popup can resolve
        // +15550001 to the name Ann and the contact id 7.
        Robolectric.buildContentProvider(ContactsGraphTest.ContactsProvider.class).create("com.android.contacts");
        ContactsGraphTest.addContact(7, "Ann", "+15550001");
        String folder = allCalls();
        // The last argument is the duration in seconds: 75 is shown as 01:15 below. This file is
        // reused by every button except delete.
        RecFileData kept = recording(folder, "callrec_1_2_p15550001.wav", "+15550001", "inc",
                System.currentTimeMillis(), 75);
        RecFileData doomed = recording(folder, "callrec_1_3_p15550002.wav", "+15550002", "out",
                System.currentTimeMillis(), 5);

        // Each button gets a freshly built popup, because a click may finish the activity, as the
        // note button does.
        Activity p = popup(kept);
        assertEquals("Ann", ((TextView) p.findViewById(R.id.after_user_name)).getText().toString());
        assertEquals("01:15", ((TextView) p.findViewById(R.id.play_call_duration)).getText().toString());
        p.findViewById(R.id.btn_new_note).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later check sees only
        // what its own click started.
        Intent note = shadowOf(p).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(kept.fullPath, note.getStringExtra("file"));
        assertTrue(p.isFinishing());

        p = popup(kept);
        p.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(p).getNextStartedActivity();
        // Share hands the recording over as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(kept.fullPath)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        p = popup(kept);
        p.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(CallRecorder.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("runinstantplayer", false));
        assertEquals(kept.fullPath, play.getStringExtra("fullpath"));
        assertEquals("+15550001 Ann 7", play.getStringExtra("phone") + " " + play.getStringExtra("user") + " "
                + play.getStringExtra("userid"));
        // Robolectric's media player knows no length for a path unless told; registering 75000 ms
        // lets CallRecorder prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.fullPath),
                new ShadowMediaPlayer.MediaInfo(75000, 0));
        // Starting CallRecorder with the intent the play button produced makes it open its instant
        // player on that path.
        CallRecorder main = Robolectric.buildActivity(CallRecorder.class, play).setup().get();
        // Advancing the main looper two seconds lets the player's progress updates run; the seek
        // bar must then have reached at least 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((SeekBar) main.findViewById(R.id.seekBarPlay)).getProgress() >= 1000);

        p = popup(kept);
        p.findViewById(R.id.btn_favorites).performClick();
        // Favorites moves the file, under the same name, into the favorites folder and re-keys its
        // row: there is none under the old path, and the row under the new path still holds the
        // phone number.
        File moved = new File(favorites(), kept.filename);
        assertFalse(new File(kept.fullPath).exists());
        assertTrue(moved.exists());
        assertNull(row(kept.fullPath));
        assertEquals("+15550001", row(moved.getAbsolutePath()).Phone);

        p = popup(doomed);
        // Delete removes both the file and its row and closes the popup.
        p.findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(doomed.fullPath).exists());
        assertNull(row(doomed.fullPath));
        assertTrue(p.isFinishing());
    }

    @Test
    public void noteIsSavedAndFileRenamed() throws Exception {
        String folder = allCalls();
        RecFileData d = recording(folder, "callrec_1_2_p15550003.wav", "+15550003", "inc",
                System.currentTimeMillis(), 30);
        // The name field starts as the file name without its extension.
        Activity a = note(d.fullPath, d.filename);
        assertEquals("callrec_1_2_p15550003", ((TextView) a.findViewById(R.id.edit_filename)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_note)).setText("call back Monday");
        ((EditText) a.findViewById(R.id.edit_filename)).setText("dentist");
        // Saving with the name dentist keeps the .wav extension, so the file becomes dentist.wav
        // in the same folder. Its row moves to the new path, keeping the phone number and taking
        // the note.
        a.findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        File renamed = new File(folder, "dentist.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(d.fullPath).exists());
        assertNull(row(d.fullPath));
        RecFileData r = row(renamed.getAbsolutePath());
        assertEquals("call back Monday", r.note);
        assertEquals("dentist.wav", r.filename);
        assertEquals("+15550003", r.Phone);

        // Reopened it shows the note; a name with a character outside [A-Za-z0-9_-] is refused,
        // leaving the name empty, and an empty name keeps the file.
        a = note(renamed.getAbsolutePath(), "dentist.wav");
        assertEquals("call back Monday", ((TextView) a.findViewById(R.id.edit_note)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_filename)).setText("my call");
        // Text with a space is refused by the field, which is then empty.
        assertEquals("", ((TextView) a.findViewById(R.id.edit_filename)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_note)).setText("done");
        // With an empty name the OK click only stores the note done on the existing row.
        a.findViewById(R.id.ok_button).performClick();
        assertTrue(renamed.exists());
        assertEquals("done", row(renamed.getAbsolutePath()).note);

        // The name of another recording in the folder keeps both recordings.
        RecFileData other = recording(folder, "callrec_1_3_p15550004.wav", "+15550004", "out",
                System.currentTimeMillis(), 12);
        // Reopened on dentist.wav; asking for the name of a file already in the folder leaves
        // dentist.wav in place and the other recording's row untouched.
        a = note(renamed.getAbsolutePath(), "dentist.wav");
        ((EditText) a.findViewById(R.id.edit_filename)).setText("callrec_1_3_p15550004");
        a.findViewById(R.id.ok_button).performClick();
        assertTrue(renamed.exists());
        assertEquals("+15550004", row(other.fullPath).Phone);
    }

    private static Activity note(String path, String name) {
        // Opens NewNoteActivity with the full path, the displayed name and the containing folder,
        // the three extras this test supplies.
        Intent i = new Intent(CallRecorderApp.getInstance(), NewNoteActivity.class);
        i.putExtra("file", path);
        i.putExtra("name", name);
        i.putExtra("folder", new File(path).getParent());
        return Robolectric.buildActivity(NewNoteActivity.class, i).setup().get();
    }
}
