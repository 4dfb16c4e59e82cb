/*
 * Reads and writes recording metadata in SQLite through a CallDbHelper built on the application
 * instance. The single-row operations find their row by the full-path column. getData is the entry
 * point for a file on disk: it returns the stored row or makes one from the file name. That way
 * later updates by path, such as notes, sync status and moves, find a row.
 * getAdditionalContactData fills name and id from the contacts provider. getCalls counts rows per
 * day for the weekly graph.
 */
package com.belvilio.callrec;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.belvilio.callrec.CallDbData.CallboxTable;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The callbox table, one row per recording keyed by its full path. One helper for the process;
 * its database stays open.
 */
public class CallDataManager {
    private static final String TAG = "CallDataManager";
    private static CallDataManager instance = null;
    private CallDbHelper mDbHelper;

    private CallDataManager() {
        mDbHelper = new CallDbHelper(CallRecorderApp.getInstance());
    }

    public static synchronized CallDataManager getInstance() {
        if (instance == null) {
            instance = new CallDataManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper returns its cached database after the first open, so calling this per
        // query does not reopen the file.
        return mDbHelper.getWritableDatabase();
    }

    /**
     * The stored row for the path; a file without one is parsed from its name, stored and returned.
     */
    public RecFileData getData(String fullPath, File f) {
        // The path goes in as a selection argument, so quotes or other characters in file names
        // need no escaping.
        Cursor c = db().query(CallboxTable.TABLE_NAME, null, CallboxTable.COLUMN_FULL_PATH + " = ?",
                new String[]{fullPath}, null, null, null);
        // The cursor is closed in finally on both branches, before the not-found branch inserts
        // anything.
        try {
            if (c.moveToFirst()) {
                RecFileData d = new RecFileData();
                d.file = f;
                // Text columns go through str, so a null column reads as an empty string, never
                // null.
                d.fullPath = str(c, CallboxTable.COLUMN_FULL_PATH);
                d.filename = str(c, CallboxTable.COLUMN_NAME_FILENAME);
                d.Phone = str(c, CallboxTable.COLUMN_NAME_PHONE);
                d.type = str(c, CallboxTable.COLUMN_NAME_TYPE);
                d.name = str(c, CallboxTable.COLUMN_NAME_NAME);
                d.timestamp = str(c, CallboxTable.COLUMN_NAME_TIMESTAMP);
                d.duration = str(c, CallboxTable.COLUMN_NAME_DURATION);
                d.user_id = str(c, CallboxTable.COLUMN_NAME_USERID);
                d.note = str(c, CallboxTable.COLUMN_NAME_NOTE);
                d.durationstring = str(c, CallboxTable.COLUMN_NAME_DURATION_STRING);
                d.format = str(c, CallboxTable.COLUMN_NAME_FORMAT);
                d.size = c.getInt(c.getColumnIndex(CallboxTable.COLUMN_NAME_SIZE));
                d.sync_status = c.getInt(c.getColumnIndex(CallboxTable.COLUMN_NAME_SYNC_STATUS));
                return d;
            }
        } finally {
            c.close();
        }
        // Reached only when no row matched. fullPath is set before the insert, so the next getData
        // for this path takes the database branch.
        RecFileData d = MemoryManager.ParseFilename(f);
        d.fullPath = fullPath;
        insertData(d);
        return d;
    }

    private static String str(Cursor c, String column) {
        String s = c.getString(c.getColumnIndex(column));
        return s == null ? "" : s;
    }

    /**
     * Stores the whole row; a row already stored under the same path is replaced.
     */
    public void insertData(RecFileData d) {
        ContentValues v = new ContentValues();
        v.put(CallboxTable.COLUMN_FULL_PATH, d.fullPath);
        v.put(CallboxTable.COLUMN_NAME_FILENAME, d.filename);
        v.put(CallboxTable.COLUMN_NAME_PHONE, d.Phone);
        v.put(CallboxTable.COLUMN_NAME_TYPE, d.type);
        v.put(CallboxTable.COLUMN_NAME_NAME, d.name);
        v.put(CallboxTable.COLUMN_NAME_TIMESTAMP, d.timestamp);
        v.put(CallboxTable.COLUMN_NAME_DURATION, d.duration);
        v.put(CallboxTable.COLUMN_NAME_USERID, d.user_id);
        v.put(CallboxTable.COLUMN_NAME_NOTE, d.note);
        v.put(CallboxTable.COLUMN_NAME_DURATION_STRING, d.durationstring);
        v.put(CallboxTable.COLUMN_NAME_SIZE, d.size);
        v.put(CallboxTable.COLUMN_NAME_FORMAT, d.format);
        v.put(CallboxTable.COLUMN_NAME_SYNC_STATUS, d.sync_status);
        // On a unique-constraint conflict SQLite deletes the old row and inserts this one whole;
        // nothing is merged from the old row.
        db().insertWithOnConflict(CallboxTable.TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Looks Phone up in the contacts: name gets the display name and user_id the contact id, the
     * form CustomImageDownloader appends to Contacts.CONTENT_URI for the photo. Without a match
     * both keep their values.
     */
    public RecFileData getAdditionalContactData(RecFileData d) {
        // A null or empty Phone skips the lookup. contactDataLoaded is still set in every case: no
        // number, no match, or a failed query.
        if (d.Phone != null && d.Phone.length() > 0) {
            Cursor c = null;
            try {
                // Uri.encode escapes characters such as + or # in the number before it becomes a
                // path segment of the filter URI.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(d.Phone));
                c = CallRecorderApp.getInstance().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    // Column 0 is _ID and column 1 is DISPLAY_NAME, in projection order. Only the
                    // first match is used.
                    d.user_id = "" + c.getLong(0);
                    d.name = c.getString(1) == null ? "" : c.getString(1);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAdditionalContactData", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        d.contactDataLoaded = true;
        return d;
    }

    /**
     * The row follows the file to its new path, and takes the new file name when renamed.
     */
    public void fileMoved(String oldPath, String newPath, boolean renamed, String newName) {
        ContentValues v = new ContentValues();
        v.put(CallboxTable.COLUMN_FULL_PATH, newPath);
        // Without renamed only the path column changes, and the stored file name stays the old
        // one.
        if (renamed) {
            v.put(CallboxTable.COLUMN_NAME_FILENAME, newName);
        }
        // If the path column carries a unique constraint, CONFLICT_REPLACE removes a row already
        // stored under newPath, and only the moved row remains.
        db().updateWithOnConflict(CallboxTable.TABLE_NAME, v, CallboxTable.COLUMN_FULL_PATH + " = ?",
                new String[]{oldPath}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveNote(String path, String note) {
        update(path, CallboxTable.COLUMN_NAME_NOTE, note);
    }

    /**
     * FileUtil.SYNC_STATUS_*; a null path (an empty queue) is ignored.
     */
    public void updateSyncStatus(String path, int status) {
        // Stored as decimal text; for example SYNC_STATUS_SYNCED becomes "2".
        update(path, CallboxTable.COLUMN_NAME_SYNC_STATUS, "" + status);
    }

    private void update(String path, String column, String value) {
        // A null path returns before any database call. A path with no row updates nothing.
        if (path == null) return;
        ContentValues v = new ContentValues();
        v.put(column, value);
        db().update(CallboxTable.TABLE_NAME, v, CallboxTable.COLUMN_FULL_PATH + " = ?", new String[]{path});
    }

    public void deleteData(String path) {
        db().delete(CallboxTable.TABLE_NAME, CallboxTable.COLUMN_FULL_PATH + " = ?", new String[]{path});
    }

    /**
     * The seven days of the calendar week weekOffset weeks before the current one (0 = this week),
     * first day of week per locale, each with the number of calls (incoming and outgoing) made that
     * day; timestamp and date are the day's local midnight.
     */
    public ArrayList<SummarizedCallGraphData> getCalls(int weekOffset) {
        ArrayList<SummarizedCallGraphData> days = new ArrayList<SummarizedCallGraphData>();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Steps back to the locale's first day of the week, then 7 more days per weekOffset.
        // Example: Monday first (2), today Thursday (5) gives (5-2+7)%7 = 3 days back to Monday.
        // With Monday first and today Sunday (1), it gives (1-2+7)%7 = 6, and the +7 keeps the
        // value non-negative. With weekOffset 1, another 7 days go back to the previous Monday.
        cal.add(Calendar.DAY_OF_YEAR, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7) - 7 * weekOffset);
        // Eight bounds: day i covers [start[i], start[i+1]), and start[7] ends the week. Days are
        // added with Calendar rather than fixed millisecond steps, so the bounds stay at local
        // midnight across daylight-saving changes.
        long[] start = new long[8];
        for (int i = 0; i < 8; i++) {
            start[i] = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        for (int i = 0; i < 7; i++) {
            SummarizedCallGraphData s = new SummarizedCallGraphData();
            s.timestamp = start[i];
            s.date = new Date(start[i]);
            s.isToday = LoadFilesTaskFragment.isToday(start[i]);
            days.add(s);
        }
        // The cast gives the expression integer affinity. The string bound arguments are therefore
        // compared as numbers, not as text, and getLong reads an integer.
        String ts = "CAST(" + CallboxTable.COLUMN_NAME_TIMESTAMP + " AS INTEGER)";
        Cursor c = db().query(CallboxTable.TABLE_NAME, new String[]{ts}, ts + " >= ? AND " + ts + " < ?",
                new String[]{"" + start[0], "" + start[7]}, null, null, null);
        try {
            while (c.moveToNext()) {
                long t = c.getLong(0);
                // Rows come in no order. Each is counted in the first day whose end bound lies
                // after it. The query already limits t to [start[0], start[7]), so some day always
                // matches; for example, t just after start[2] stops at i = 2.
                for (int i = 0; i < 7; i++) {
                    if (t < start[i + 1]) {
                        days.get(i).callNum++;
                        break;
                    }
                }
            }
        } finally {
            c.close();
        }
        return days;
    }
}
