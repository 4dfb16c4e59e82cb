/*
 * Static display helpers: they format durations as mm:ss or hh:mm:ss, zero-pad numbers, convert dp
 * to pixels and turn byte counts into readable sizes.
 */
package com.belvilio.callrec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Util {

    /**
     * 3725 seconds splits into 1 h, 2 min and 5 s, giving "01:02:05"; 125 seconds has no hours and
     * gives "02:05".
     */
    public static String getDurationStringFromSecond(int second) {
        int hours = second / 3600;
        int minutes = (second % 3600) / 60;
        int seconds = second % 60;

        return hours > 0 ? Util.twoDigitString(hours) + ":" + Util.twoDigitString(minutes) + ":" + Util.twoDigitString(seconds) :  Util.twoDigitString(minutes) + ":" + Util.twoDigitString(seconds);

    }

    /**
     * Integer division drops the milliseconds, so 59999 ms gives "00:59".
     */
    public static String getDurationString(int durationInMillis) {
        // Parse duration
        int second = durationInMillis / 1000;
        int hours = second / 3600;
        int minutes = (second % 3600) / 60;
        int seconds = second % 60;

        return hours > 0 ? Util.twoDigitString(hours) + ":" + Util.twoDigitString(minutes) + ":" + Util.twoDigitString(seconds) :  Util.twoDigitString(minutes) + ":" + Util.twoDigitString(seconds);
    }

    /**
     * Only 0 to 9 gain a leading zero; 123 stays "123".
     */
    public static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Returns 0 when the context is null or the metrics lookup throws.
     */
    public static float dipToPixels(float dipValue, Context context) {
        if (context != null) {
            try {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
            } catch( Exception ex ){
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @SuppressLint("DefaultLocale")
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Taking the logarithm in the unit's base gives the power. With binary units, 1536 gives
        // exp 1, prefix "Ki" and 1536/1024 = 1.5, so the result is "1.5 KiB". With SI units, 1500
        // gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


}
