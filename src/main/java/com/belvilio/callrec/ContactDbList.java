package com.belvilio.callrec;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.belvilio.lib.util.SharedPreferencesCompat;

/**
 * A single shared instance. The three lists are chosen by an int: 0 = all contacts, 1 = contacts,
 * 2 = unknown. Any other value does nothing.
 */
public class ContactDbList {
    static final String rec_type_key = "rec_type";
    private static Context m_context = null;
    private static ContactDbList cl=null;

    public static ContactDbList getinstance(Context context){
        // The stored context is replaced on every call, so the preference methods use the last
        // context passed in. Database access uses the application instance instead.
        m_context = context;
        if(cl==null)
            cl=new ContactDbList();
        return cl;
    }

    /**
     * The parameter cl shadows the static field. Each call opens and closes its own connection and
     * deletes every row with that number.
     */
    public void removefromlist(String num, int cl) {
        SQLiteDatabase db = null;
        try {
            CallDbHelper mDbHelper = new CallDbHelper(CallRecorderApp.getInstance());

            db = mDbHelper.getWritableDatabase();

            if (cl == 0) {
                // userid has INTEGER affinity, so SQLite compares the bound text numerically: a
                // num of "0123" matches a stored 123.
                db.delete(CallDbData.AllContactsTable.TABLE_NAME,
                        CallDbData.AllContactsTable.USER_ID + " = ?",
                        new String[]{num});
            }
            else if (cl == 1) {
                db.delete(CallDbData.ContactsTable.TABLE_NAME,
                        CallDbData.ContactsTable.USER_ID + " = ?",
                        new String[]{num});
            }
            else if (cl == 2) {
                db.delete(CallDbData.UnknownContactsTable.TABLE_NAME,
                        CallDbData.UnknownContactsTable.USER_ID + " = ?",
                        new String[]{num});
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns false on any error. For a cl other than 0 to 2, c stays null, getCount throws, and
     * the catch returns false.
     */
    public boolean isinlist(String num, int cl) {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            CallDbHelper mDbHelper = new CallDbHelper(CallRecorderApp.getInstance());

            db = mDbHelper.getReadableDatabase();

            if (cl == 0) {
                c = db.query(CallDbData.AllContactsTable.TABLE_NAME,  // The table to query
                        null,               // The columns to return
                        CallDbData.AllContactsTable.USER_ID + " = ?",                                // The columns for the WHERE clause
                        new String[]{num},                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        null                                 // The sort order
                );
            }
            else if (cl == 1) {
                c = db.query(CallDbData.ContactsTable.TABLE_NAME,  // The table to query
                        null,               // The columns to return
                        CallDbData.ContactsTable.USER_ID + " = ?",                                // The columns for the WHERE clause
                        new String[]{num},                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        null                                 // The sort order
                );
            }
            else if (cl == 2) {
                c = db.query(CallDbData.UnknownContactsTable.TABLE_NAME,  // The table to query
                        null,               // The columns to return
                        CallDbData.UnknownContactsTable.USER_ID + " = ?",                                // The columns for the WHERE clause
                        new String[]{num},                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        null                                 // The sort order
                );
            }

            // Duplicates are allowed, so any matching row counts.
            if(c.getCount() > 0) {
                return true;
            }
            else {
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * There is no duplicate check: adding the same number twice stores two rows.
     */
    public synchronized void addtolist(String num, int cl) {
        SQLiteDatabase db = null;
        try {
            // Parsing happens before the database is opened. Input that is non-numeric or outside
            // the int range throws here and nothing is inserted. For example, 9876543210 exceeds
            // 2147483647.
            int num_int = Integer.parseInt(num);
            CallDbHelper mDbHelper = new CallDbHelper(CallRecorderApp.getInstance());

            db = mDbHelper.getWritableDatabase();
            if (cl == 0) {
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(CallDbData.AllContactsTable.USER_ID, num_int);
                db.insert(CallDbData.AllContactsTable.TABLE_NAME, null, values);
            }
            else if (cl == 1) {
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(CallDbData.ContactsTable.USER_ID, num_int);
                db.insert(CallDbData.ContactsTable.TABLE_NAME, null, values);
            }
            else if (cl == 2) {
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(CallDbData.UnknownContactsTable.USER_ID, num_int);
                db.insert(CallDbData.UnknownContactsTable.TABLE_NAME, null, values);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch(Throwable ignore) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public String loadrectype(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        // Returns "999" when no type has been saved.
        return prefs.getString(rec_type_key, "999");
    }

    public void saverectype(String rec_type){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
        editor.putString(rec_type_key, rec_type);
        SharedPreferencesCompat.apply(editor);
    }
}
