/*
 * Robolectric tests cover two screens. On the Contacts tab, ticks put contacts into
 * ContactDbList's lists according to the record type. The call graph counts recordings per day for
 * a week and scrolls the recordings list when a day is tapped. ContactsProvider serves the phone's
 * contacts from an in-memory SQLite database registered under com.android.contacts, and addContact
 * fills it; other test classes reuse both. The graph test writes recordings and callbox rows at
 * set times, checks CallDataManager's weekly counts, then taps the graph.
 */
package com.belvilio.callrec;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab and the call graph. */
@RunWith(RobolectricTestRunner.class)
public class ContactsGraphTest {
    /**
     * A fresh folder per test, used as the storage location in the graph test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's contacts: data/phones rows and the phone_lookup filter, kept in memory. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Created in onCreate, so the provider must be created before addContact is called.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, which is lost with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                    + " lookup TEXT, contact_id INTEGER)");
            // The view renames contact_id to _id, so phone_lookup queries return the contact id in
            // that column.
            db.execSQL("CREATE VIEW lookup AS SELECT contact_id AS _id, display_name, data1 FROM phones");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // data/phones queries pass the caller's projection, selection and sort straight to the
            // table.
            if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
                return db.query("phones", projection, selection, args, null, null, sort);
            }
            if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
                // phone_lookup/<number> matches the number exactly against data1 and ignores the
                // caller's selection and sort, so a number must be stored in the same form it is
                // looked up in.
                return db.query("lookup", projection, "data1 = ?", new String[]{path.get(1)}, null, null, null);
            }
            return null; // contact photos: none
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri.
            return Uri.withAppendedPath(uri, "" + db.insert("phones", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static void addContact(int id, String name, String number) {
        // Each contact gets one phone row; its lookup key is lk followed by the id.
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        v.put("lookup", "lk" + id);
        v.put("contact_id", id);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.contacts/data/phones"), v);
    }

    private static View rowOf(ListView list, String name) {
        // Only rows the ListView has laid out as children are searched, so a contact scrolled off
        // screen throws; the tall-screen qualifier keeps all three visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp") // a phone tall enough to show the rows under the choices
    public void contactsTabListsContactsAndTicksFollowTheRecordType() throws Exception {
        Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
        addContact(7, "Anna Berg", "+15550007");
        addContact(8, "Bob Stone", "+15550008");
        addContact(9, "Carl Dune", "+15550009");

        // Page 2 of the main pager is the Contacts tab; the wait ends once all three contacts have
        // rows.
        CallRecorder main = StartTest.startApp();
        main.mPager.setCurrentItem(2);
        final ListView list = (ListView) main.findViewById(R.id.contact_list);
        RecordingTestSupport.waitUntil(() -> list.getChildCount() == 3);

        ContactDbList lists = ContactDbList.getinstance(main);
        // The first start fills "record all" (0) and "ignore these" (1) with every contact.
        for (String id : new String[]{"7", "8", "9"}) {
            assertTrue(lists.isinlist(id, 0));
            assertTrue(lists.isinlist(id, 1));
            assertFalse(lists.isinlist(id, 2));
        }
        // Before any type is chosen, Bob's box is already checked.
        assertTrue(((CheckBox) rowOf(list, "Bob Stone").findViewById(R.id.check_contact)).isChecked());

        // rb3 stores type 3, and the boxes then follow list 2, which is empty, so Bob is
        // unchecked.
        main.findViewById(R.id.rb3).performClick(); // record only these
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", lists.loadrectype());
        View bobCheck = rowOf(list, "Bob Stone").findViewById(R.id.check_contact);
        assertFalse(((CheckBox) bobCheck).isChecked());

        // Each click toggles only the clicked contact's membership in list 2.
        bobCheck.performClick();
        assertTrue(lists.isinlist("8", 2));
        assertFalse(lists.isinlist("7", 2));
        bobCheck.performClick();
        assertFalse(lists.isinlist("8", 2));

        main.findViewById(R.id.rb2).performClick(); // ignore these: unticking drops the contact
        shadowOf(Looper.getMainLooper()).idle();
        // Unticking Anna under type 2 removes her from list 1 and leaves Bob there.
        rowOf(list, "Anna Berg").findViewById(R.id.check_contact).performClick();
        assertFalse(lists.isinlist("7", 1));
        assertTrue(lists.isinlist("8", 1));
    }

    /** A recording and its callbox row, at hour:n on the given day. */
    private static void call(String dir, Calendar day, int hour, int n) throws Exception {
        // The day is cloned so the caller's calendar stays at midnight. Minute n orders the calls
        // and gives each file and number a distinct suffix.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, n);
        // The file name embeds the timestamp; each recording is 10 long and of type 1.
        RecordingTestSupport.recording(dir, "callrec_" + c.getTimeInMillis() + "_x_p555000" + n + ".wav",
                "+555000" + n, "1", c.getTimeInMillis(), 10);
    }

    @Test
    public void graphCountsCallsPerDayAndATapJumpsTheListToThatDay() throws Exception {
        RecordingTestSupport.freshProcess();
        // Recordings go under the temporary folder, so none from other tests are counted.
        MainAppData.getInstance().setStorageLocation(tmp.getRoot().getPath(), 0);
        String dir = RecordingTestSupport.allCalls();
        Calendar week = Calendar.getInstance(); // this week's first day, as the graph pages it
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        // Steps back to the week's first day: for a Wednesday with Sunday first, (4 − 1 + 7) % 7 =
        // 3 days back.
        week.add(Calendar.DAY_OF_YEAR, -((week.get(Calendar.DAY_OF_WEEK) - week.getFirstDayOfWeek() + 7) % 7));
        int[] thisWeek = {2, 0, 1, 0, 0, 0, 0};
        int[] lastWeek = {0, 4, 0, 0, 0, 3, 0};
        // Each day d gets thisWeek[d] calls at 10:00 and, seven days earlier, lastWeek[d] calls at
        // 14:00: ten recordings over four days.
        for (int d = 0; d < 7; d++) {
            Calendar day = (Calendar) week.clone();
            day.add(Calendar.DAY_OF_YEAR, d);
            for (int n = 0; n < thisWeek[d]; n++) call(dir, day, 10, n);
            day.add(Calendar.DAY_OF_YEAR, -7);
            for (int n = 0; n < lastWeek[d]; n++) call(dir, day, 14, n);
        }

        // getCalls(0) returns this week's seven days and getCalls(1) the previous week's, each
        // entry stamped at its day's midnight.
        List<SummarizedCallGraphData> now = CallDataManager.getInstance().getCalls(0);
        List<SummarizedCallGraphData> before = CallDataManager.getInstance().getCalls(1);
        for (int d = 0; d < 7; d++) {
            Calendar day = (Calendar) week.clone();
            day.add(Calendar.DAY_OF_YEAR, d);
            assertEquals(day.getTimeInMillis(), now.get(d).timestamp);
            assertEquals(thisWeek[d], now.get(d).callNum);
            assertEquals(lastWeek[d], before.get(d).callNum);
        }

        CallRecorder main = StartTest.startApp();
        final ListView list = (ListView) main.findViewById(R.id.rec_list);
        // 10 recordings under 4 day headers
        RecordingTestSupport.waitUntil(() -> list.getAdapter().getCount() == 14);
        ViewPager graphPager = (ViewPager) main.findViewById(R.id.graph_pager);
        final Graphview gv = ((GraphViewFragment) ((GraphViewFragmentAdapter) graphPager.getAdapter())
                .getExistingItem()).gv;
        assertEquals(0, list.getFirstVisiblePosition());

        // Tap the week's first day (two calls); the list shows that day's header on top.
        int header = -1;
        // The header sits just before the first recording of the week's first day. It must be a
        // header and not the top row, so the jump shows as a scroll.
        for (int i = 0; i < list.getAdapter().getCount() && header < 0; i++) {
            RecFileData r = (RecFileData) list.getAdapter().getItem(i);
            if (!r.isheader && LoadFilesTaskFragment.isSameDay(week.getTimeInMillis(), Long.parseLong(r.timestamp))) {
                header = i - 1;
            }
        }
        assertTrue(header > 0 && ((RecFileData) list.getAdapter().getItem(header)).isheader);
        final int expected = header;
        // The tap is retried until the list scrolls, because the graph may not yet have its size
        // or points. An x of width/14 is the middle of the first of seven equal columns.
        RecordingTestSupport.waitUntil(() -> {
            long t = SystemClock.uptimeMillis();
            gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, gv.getWidth() / 14f, gv.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
            return list.getFirstVisiblePosition() == expected;
        });
        // The tap scrolls the list without leaving page 0.
        assertEquals(0, main.mPager.getCurrentItem());
    }
}
