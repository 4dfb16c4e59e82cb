/*
 * Defines the SQLite schema for the call recorder as string constants. It has a callbox table
 * keyed by the recording's full path, plus three contact tables that each hold an autoincrement id
 * and an integer user id. The nested table classes supply the table and column names that the
 * CREATE and DROP statements are built from. Renaming a column there therefore changes both the
 * schema and every query that uses the constant.
 */
package com.belvilio.callrec;

import android.provider.BaseColumns;

public final class CallDbData {

    /**
     * The type strings carry a leading space so that name + type yields, for example, "FullPath
     * TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * FullPath is the primary key, so each file path can appear in only one row, and a second
     * insert of the same path fails the constraint. Size and SyncStatus are INTEGER, while the
     * rest, Timestamp and Duration included, are TEXT. The last column takes no COMMA_SEP, since a
     * trailing comma before the closing parenthesis is invalid SQL.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + CallboxTable.TABLE_NAME +
            " (" + CallboxTable.COLUMN_FULL_PATH + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
            CallboxTable.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_PHONE + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_DURATION + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_USERID + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_NOTE + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_DURATION_STRING + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_SIZE + INT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_FORMAT + TEXT_TYPE + COMMA_SEP +
            CallboxTable.COLUMN_NAME_SYNC_STATUS + INT_TYPE +
            " )";

    public static final String SQL_CREATE_ALL_CONTACTS = "CREATE TABLE " + AllContactsTable.TABLE_NAME +
            " (" + AllContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            AllContactsTable.USER_ID + INT_TYPE +
            " )";

    public static final String SQL_CREATE_CONTACTS_CONTACTS = "CREATE TABLE " + ContactsTable.TABLE_NAME +
            " (" + ContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ContactsTable.USER_ID + INT_TYPE +
            " )";

    public static final String SQL_CREATE_UNKNOWN_CONTACTS = "CREATE TABLE " + UnknownContactsTable.TABLE_NAME +
            " (" + UnknownContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            UnknownContactsTable.USER_ID + INT_TYPE +
            " )";

    /**
     * Drops only the callbox table; the three contact tables are left in place.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CallboxTable.TABLE_NAME;

    private CallDbData() {
    }

    /**
     * BaseColumns adds the _ID and _COUNT name constants, but none of the CREATE statements above
     * creates either column.
     */
    public static class CallboxTable implements BaseColumns {
        public static final String TABLE_NAME = "callbox";
        public static final String COLUMN_FULL_PATH = "FullPath";
        public static final String COLUMN_NAME_FILENAME = "FileName";
        public static final String COLUMN_NAME_PHONE = "Phone";
        public static final String COLUMN_NAME_TYPE = "Type";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_TIMESTAMP = "Timestamp";
        public static final String COLUMN_NAME_DURATION = "Duration";
        public static final String COLUMN_NAME_USERID = "Userid";
        public static final String COLUMN_NAME_NOTE = "Note";
        public static final String COLUMN_NAME_DURATION_STRING = "DurationString";
        public static final String COLUMN_NAME_SIZE = "Size";
        public static final String COLUMN_NAME_FORMAT = "Format";
        public static final String COLUMN_NAME_SYNC_STATUS = "SyncStatus";
    }

    /**
     * The three contact tables share one layout, so code picks among them by table name alone.
     */
    public static class AllContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "all_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
    }

    public static class ContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "contact_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
    }

    public static class UnknownContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "unknown_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
    }
}
