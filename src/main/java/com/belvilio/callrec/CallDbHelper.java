/*
 * Opens the callrec.db database through SQLiteOpenHelper and, when the file is first created,
 * builds the callbox table and the three contact tables from the statements in CallDbData.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "callrec.db";

    public CallDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CallDbData.SQL_CREATE_ENTRIES);
        db.execSQL(CallDbData.SQL_CREATE_ALL_CONTACTS);
        db.execSQL(CallDbData.SQL_CREATE_CONTACTS_CONTACTS);
        db.execSQL(CallDbData.SQL_CREATE_UNKNOWN_CONTACTS);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION keeps the existing tables as they are; onCreate
     * does not run again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
