package com.belvilio.lib.util;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor in the background where the platform can.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
