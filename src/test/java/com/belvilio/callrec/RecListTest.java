/*
 * Checks the main screen's two recording lists (index 0 for all calls, 1 for favorites), the
 * built-in player, and FileAdapter's day grouping and search. Recordings are created with
 * RecordingTestSupport.recording at chosen times, mostly noon a given number of days back, so the
 * day headers come out predictable. The helpers find a RecListFragment by index, scroll a row into
 * view to get its view, and fire long-presses through the list's own listener, idling the main
 * looper so that layout and posted callbacks complete. List counts include header rows: three
 * recordings over two days give five items.
 */
package com.belvilio.callrec;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static com.belvilio.callrec.RecordingTestSupport.allCalls;
import static com.belvilio.callrec.RecordingTestSupport.favorites;
import static com.belvilio.callrec.RecordingTestSupport.recording;
import static com.belvilio.callrec.RecordingTestSupport.row;
import static com.belvilio.callrec.RecordingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recordings lists; the player; FileAdapter's date-header and search rules. */
@RunWith(RobolectricTestRunner.class)
public class RecListTest {

    @Before
    public void setUp() throws Exception {
        RecordingTestSupport.freshProcess();
    }

    /**
     * Noon keeps times away from midnight, so adding a minute or subtracting an hour stays on the
     * same local day; noon(3) is noon three days ago.
     */
    private static long noon(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        return c.getTimeInMillis();
    }

    private static ListView list(CallRecorder main, int index) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Matches on mIndex, 0 for all calls and 1 for favorites; if neither fragment is
            // attached the test fails with the index it looked for.
            if (f instanceof RecListFragment && ((RecListFragment) f).mIndex == index) {
                return ((RecListFragment) f).mList;
            }
        }
        throw new AssertionError("no list " + index);
    }

    private static View rowView(ListView lv, int position) {
        // A ListView only has children for visible rows, so the row is scrolled in and laid out
        // first; getChildAt counts from the first visible position.
        lv.setSelection(position); // scrolls the row into view
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void longPress(ListView lv, int position) {
        // The row's position is passed as its id as well.
        lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecFileData item(ListView lv, int position) {
        return (RecFileData) lv.getAdapter().getItem(position);
    }

    @Test
    public void listsShowSearchSelectDeleteAndMove() throws Exception {
        String all = allCalls();
        RecFileData a = recording(all, "callrec_1_1_p4411100001.wav", "+4411100001", "inc", noon(0), 10);
        RecFileData b = recording(all, "callrec_1_2_p4422200002.wav", "+4422200002", "out", noon(0) + 60000, 20);
        RecFileData c = recording(all, "callrec_1_3_p4433300003.wav", "+4433300003", "inc", noon(3), 30);
        recording(favorites(), "callrec_1_4_p4444400004.wav", "+4444400004", "out", noon(0), 40);
        CallRecorder main = StartTest.startApp();
        final ListView allList = list(main, 0), favList = list(main, 1);
        // All calls holds three recordings plus two day headers; favorites holds one recording and
        // its header.
        waitUntil(() -> allList.getCount() == 5 && favList.getCount() == 2);

        // Newest first, a header above each day.
        assertTrue(item(allList, 0).isheader);
        // b is a minute after a on the same day, so newest first puts b at position 1 and a at 2.
        assertEquals(b.fullPath, item(allList, 1).fullPath);
        assertEquals(a.fullPath, item(allList, 2).fullPath);
        assertTrue(item(allList, 3).isheader);
        assertEquals(c.fullPath, item(allList, 4).fullPath);
        assertEquals("+4422200002", ((TextView) rowView(allList, 1).findViewById(R.id.phone_number)).getText().toString());
        // The 20-second duration is shown as minutes and seconds.
        assertEquals("00:20", ((TextView) rowView(allList, 1).findViewById(R.id.call_duration)).getText().toString());

        EditText search = (EditText) main.findViewById(R.id.search_text);
        // The query matches only b's number; favorites reacts to the same search box and, with no
        // match, drops even its header.
        search.setText("22200");
        assertEquals(1, allList.getCount());
        assertEquals(b.fullPath, item(allList, 0).fullPath);
        assertEquals(0, favList.getCount());
        search.setText("");
        assertEquals(5, allList.getCount());

        // Long-pressing rows 1 and 2 selects b then a, and share must send their file URIs in that
        // order inside a chooser.
        longPress(allList, 1);
        longPress(allList, 2);
        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(Uri.fromFile(new File(b.fullPath)), Uri.fromFile(new File(a.fullPath))),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        main.findViewById(R.id.btn_delete).performClick();
        // Deleting removes both files and their database rows, leaving c under its header.
        waitUntil(() -> allList.getCount() == 2);
        assertEquals(c.fullPath, item(allList, 1).fullPath);
        assertFalse(new File(a.fullPath).exists() || new File(b.fullPath).exists());
        assertNull(row(a.fullPath));
        assertNull(row(b.fullPath));

        longPress(allList, 1);
        // Moving c to favorites empties all calls, headers included, and favorites becomes two
        // recordings under two day headers.
        main.findViewById(R.id.btn_favorites).performClick();
        waitUntil(() -> allList.getCount() == 0 && favList.getCount() == 4);
        File moved = new File(favorites(), c.filename);
        assertTrue(moved.exists());
        assertNull(row(c.fullPath));
        // The database row follows the file to its new path and keeps its phone number.
        assertEquals("+4433300003", row(moved.getAbsolutePath()).Phone);
    }

    @Test
    public void playerPlaysPausesAndSeeks() throws Exception {
        RecFileData a = recording(allCalls(), "callrec_1_1_p4411100001.wav", "+4411100001", "inc", noon(0), 60);
        RecFileData broken = recording(allCalls(), "callrec_1_2_p4422200002.wav", "+4422200002", "inc", noon(0) - 60000, 60);
        // The shadow player treats a's source as 60 seconds long, while opening broken's source
        // throws an IOException.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.fullPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.fullPath), new IOException("unreadable"));
        CallRecorder main = StartTest.startApp();
        final ListView allList = list(main, 0);
        // Both recordings fall on today, so one header plus two rows make three items.
        waitUntil(() -> allList.getCount() == 3);
        // Clicking row 1, recording a, opens the player and starts playback.
        allList.performItemClick(rowView(allList, 1), 1, 1);

        SeekBar progress = (SeekBar) main.findViewById(R.id.seekBarPlay);
        assertNotNull(progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int playing = progress.getProgress();
        // After three seconds of simulated time the bar must be at least two seconds in.
        assertTrue("position " + playing, playing >= 2000);

        main.findViewById(R.id.av_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int paused = progress.getProgress();
        // The play button now pauses, so three more seconds move the position by under a second.
        assertTrue(paused - playing < 1000);

        main.findViewById(R.id.av_forward).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Forward adds exactly 5000 ms to the paused position.
        assertEquals(paused + 5000, progress.getProgress());

        // The speaker button moves playback to the earpiece and goes on from the same place.
        assertTrue(MainAppData.getInstance().isSpeakerPhone());
        main.findViewById(R.id.av_speaker).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MainAppData.getInstance().isSpeakerPhone());
        assertTrue(progress.getProgress() >= paused + 5000);

        main.findViewById(R.id.close_button).performClick();
        // Close removes the player, seek bar included.
        assertNull(main.findViewById(R.id.seekBarPlay));

        // A recording the player cannot open leaves play and forward without effect.
        allList.performItemClick(rowView(allList, 2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.av_play).performClick();
        main.findViewById(R.id.av_forward).performClick();
        // The seek bar of the unopenable recording stays at zero after both clicks.
        assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBarPlay)).getProgress());
    }

    @Test
    public void adapterDateHeadersAndSearch() throws Exception {
        String all = allCalls();
        RecFileData ann = recording(all, "callrec_1_1_p1000.wav", "+1000", "inc", noon(0), 1);
        ann.name = "Ann Lee";
        CallDataManager.getInstance().insertData(ann);
        // The timestamp is emptied after creation and the record inserted again, to check how a
        // file with no date is grouped.
        RecFileData undated = recording(all, "callrec_1_2_p2000.wav", "+442012345", "out", System.currentTimeMillis(), 1);
        undated.timestamp = "";
        CallDataManager.getInstance().insertData(undated);
        recording(all, "callrec_1_3_p3000.wav", "+3000", "inc", noon(1), 1);
        RecFileData noted = recording(all, "callrec_1_4_p4000.wav", "+4000", "inc", noon(5), 1);
        CallDataManager.getInstance().saveNote(noted.fullPath, "Invoice for March");
        recording(all, "callrec_1_5_p5000.wav", "+5000", "inc", noon(5) - 3600000, 1);

        // Loads the all-calls folder into list data 0 directly, without any activity.
        new LoadFilesTaskFragment().loadFiles(0, all);
        // Five recordings under three day headers: the undated file counts as today.
        waitUntil(() -> FileListData.getInstance(0).size() == 8);
        FileAdapter adapter = new FileAdapter(CallRecorderApp.getInstance(), 0, null);
        // Position 5 is the header for five days back: today's header and two rows, then
        // yesterday's header and row, then this header.
        View title = adapter.getView(5, null, new FrameLayout(CallRecorderApp.getInstance()));
        assertEquals(DateUtils.formatDateTime(CallRecorderApp.getInstance(), noon(5), DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY),
                ((TextView) title.findViewById(R.id.date)).getText().toString());

        // Search: case-insensitive on name, number (taken literally) or note; headers drop out.
        String[][] cases = {{"aNN", ann.fullPath}, {"+4420", undated.fullPath}, {"invoice", noted.fullPath}};
        // prepareSearchData runs before each setSearch, and each query must leave exactly its one
        // recording, with no header.
        for (String[] s : cases) {
            adapter.prepareSearchData();
            adapter.setSearch(s[0]);
            assertEquals(s[0], 1, adapter.getCount());
            assertEquals(s[1], adapter.getItem(0).fullPath);
        }
        // An unbalanced parenthesis simply matches nothing and raises no error.
        adapter.setSearch("4420(");
        assertEquals(0, adapter.getCount());
        // Stopping the search brings back all eight items, headers included.
        adapter.stopSearch();
        assertEquals(8, adapter.getCount());

        // With native ads ready, the fourth row is an ad placeholder among the recordings.
        FacebookNativeAds.getInstance().adsReady = true;
        // dataLoaded rebuilds the rows while ads are ready; clearing the ads afterwards must still
        // leave the placeholder at position 3 able to produce a view.
        adapter.dataLoaded();
        FacebookNativeAds.getInstance().clearAds();
        assertTrue(adapter.getItem(3).isAd);
        assertNotNull(adapter.getView(3, null, new FrameLayout(CallRecorderApp.getInstance())));
    }
}
