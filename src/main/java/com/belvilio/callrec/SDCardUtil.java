/*
 * Collects the storage directories a recording can go to and keeps the saved choice of directory
 * valid. getMountPointsAndOnlineSDCardDirectories puts the primary external storage path first.
 * Then, only when MainAppData allows external storage, it appends further mount points read from
 * /proc/mounts. checkFormissingSDCard rebuilds that list and treats the stored PREF_SELECT_SD_CARD
 * value as an index into it. When the index no longer fits, it falls back to index 0 and the
 * primary path.
 */
package com.belvilio.callrec;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvilio.lib.util.SharedPreferencesCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SDCardUtil {

    private static String TAG = "CallRecorder";

    public static boolean getMountPointsAndOnlineSDCardDirectories(ArrayList<String> result,
                                                                   ArrayList<String> resultSDCardDirectories) {
        // Initialize results
        result.clear();
        resultSDCardDirectories.clear();

        try {

            // check mounted SDCards
            DataInputStream myInput = new DataInputStream(new FileInputStream("//proc/mounts"));
            BufferedReader br = new BufferedReader(new InputStreamReader(myInput));


            // The primary path is added before the preference check, so index 0 is the primary
            // storage even when external storage is not allowed.
            String primarySDCard = Environment.getExternalStorageDirectory().getPath();
            resultSDCardDirectories.add(primarySDCard);

            boolean allowExternalStorage = MainAppData.getInstance().getAllowExternalStorage();
            if (allowExternalStorage == false) {
                myInput.close();
                return true;
            }

            while (true) {
                String st = br.readLine();
                if (st == null) {
                    break;
                }

                // Each /proc/mounts line holds whitespace-separated fields with the mount point
                // second. Only lines that carry both the dirsync and fmask options, matched
                // case-insensitively, count as extra cards. A mount point equal to the primary
                // path is skipped so it is not listed twice.
                if (st.toLowerCase().contains("dirsync") && st.toLowerCase().contains("fmask")) {
                    String[] tmp = st.split("\\s+");

                    if (primarySDCard.contentEquals(tmp[1]) == false) {
                        resultSDCardDirectories.add(tmp[1]);
                    }
                }
            }

            myInput.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int checkFormissingSDCard() {

        CallRecorderApp mApp = CallRecorderApp.getInstance();

        ArrayList<String> arrMountPoints = new ArrayList<String>();
        ArrayList<String> arrOnlineSDcard = new ArrayList<String>();
        SDCardUtil.getMountPointsAndOnlineSDCardDirectories(arrMountPoints, arrOnlineSDcard);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApp);
        int selectedSDCard = sharedPref.getInt("PREF_SELECT_SD_CARD", 0);

        int itemCount = arrOnlineSDcard.size();

        // Example: the list holds the primary path and one card, so its size is 2. A stored index
        // of 1 is returned unchanged, while a stored 2 left from a third card that has since gone
        // falls through to the reset.
        if (selectedSDCard < itemCount) {
            return selectedSDCard;
        }
        Log.d(TAG, "Looks like the SD card has been removed. Selected item:" + selectedSDCard + " Total Items: " + itemCount);

        SharedPreferences.Editor editor = sharedPref.edit();
        // Resetting the stored index and MainAppData together keeps the preference and the live
        // storage location pointing at the same primary directory.
        editor.putInt("PREF_SELECT_SD_CARD", 0);

        // Commit the edits!
        SharedPreferencesCompat.apply(editor);

        // Change the MainAppData to reference the primary SD card
        MainAppData.getInstance().setStorageLocation(Environment.getExternalStorageDirectory().getPath(), 0);
        return 0;
    }
}
