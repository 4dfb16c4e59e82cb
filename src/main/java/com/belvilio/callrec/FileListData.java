/*
 * Holds two static lists of recordings shared across the process, all calls at index 0 and
 * favorites at any other index, each with its own dirty flag and last timestamp. The setters
 * ignore indexes other than 0 and 1, while the getters return the favorites values for any
 * non-zero index.
 */
package com.belvilio.callrec;

import java.util.ArrayList;

public class FileListData {
    private static ArrayList<RecFileData> AllCallsList = null;
    private static ArrayList<RecFileData> FavoritesList = null;

    private static boolean allCallsDirty;
    private static boolean favoritesDirty;

    private static long allCallsTimestamp = 0;
    private static long favoritesTimestamp = 0;

    public static void setdataDirty(int index, boolean status) {
        if (index == 0)
            allCallsDirty = status;
        else if (index == 1)
            favoritesDirty = status;
    }

    public static boolean getdataDirty(int index) {
        if (index == 0)
            return allCallsDirty;
        return favoritesDirty;
    }

    public static void setLastTimestamp(int index, long timestamp) {
        if (index == 0) {
            allCallsTimestamp = timestamp;
        } else if (index == 1) {
            favoritesTimestamp = timestamp;
        }
    }

    public static long getLastTimestamp(int index) {
        if (index == 0)
            return allCallsTimestamp;
        return favoritesTimestamp;
    }

    /**
     * Creates each list on first access and then returns that same object, so callers share and
     * modify one list.
     */
    public static ArrayList<RecFileData> getInstance(int rowIndex) {
        if (rowIndex == 0) {
            if (AllCallsList == null)
                AllCallsList = new ArrayList<RecFileData>();
            return AllCallsList;
        }
        if (FavoritesList == null)
            FavoritesList = new ArrayList<RecFileData>();
        return FavoritesList;
    }
}
