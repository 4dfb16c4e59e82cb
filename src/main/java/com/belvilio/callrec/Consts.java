/*
 * Shared constant values: integer codes that tag data-change and notification events, intent and
 * preference key names, mobile country codes, and option and provider numbers for cloud storage.
 */
package com.belvilio.callrec;

public class Consts {

    /**
     * The event codes run from 1 to 8 with no repeats, so one int can say which kind of change
     * happened.
     */
    public static int DATACHANGED_REFRESH_ALL = 1;
    public static int DATACHANGED_FAVORITES_MOVED = 2;
    public static int DATACHANGED_SYNC_STATUS = 3;
    public static int DATACHANGED_FILE_DELETED = 4;
    public static int NOTIFY_REFRESH_GUI = 5;
    public static int NOTIFY_PAYMENT_STATUS_CHANGE = 6;
    public static int DATACHANGED_FROM_SERVICE_REFRESH_ALL = 7;
    public static int NATIVE_ADS_STATUS_CHANGE = 8;
    public static String NATIVE_ADS_LIST_LOADED = "NATIVE_ADS_LIST_LOADED";

    public static String PURCHASE_INTENT_NAME = "PURCHASE_INTENT";
    public static String SYNC_INTENT_NAME = "SYNC_INTENT_FILE_CHANGED";
    /**
     * These strings are preference keys; changing one means values stored under the old key are no
     * longer read by this code.
     */
    public static final String APP_RATER_PREF = "apprater_call_box";
    public static final String DATE_FIRST_LAUNCH = "date_firstlaunch_call_box";
    public static final String MARKET_LINK = "market://details?id=com.example.app";
    public static final String LAUNCH_COUNT = "launch_count_call_box";
    public static final String DONT_SHOW_AGAIN = "dontshowagain_call_box";

    public static int MCC_EGYPT = 602;
    public static int MCC_INDIA = 404;
    public static int MCC_SERBIA = 220;

    public static int DROPBOX_OPTION_FAVORITES = 1;
    public static int DROPBOX_OPTION_MANUAL = 1;
    public static int DROPBOX_OPTION_AUTO =  2;

    public static int GDRIVE_OPTION_FAVORITES = 1;
    public static int GDRIVE_OPTION_MANUAL = 1;
    public static int GDRIVE_OPTION_AUTO =  2;

    public static int CLOUD_PROVIDER_DROPBOX = 0;
    public static int CLOUD_PROVIDER_GDRIVE = 1;
}
