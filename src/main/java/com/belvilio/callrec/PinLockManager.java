/*
 * Keeps the PIN lock's lasting settings, an enabled flag and the PIN string, in the private
 * SharedPreferences file "pin_lock_data", along with per-process state that decides when to ask
 * again. The static fields unlocked and lastPauseTime are shared by every caller in the process
 * and start as false and 0. showPinDialog asks for a PIN when the lock is enabled with a stored
 * PIN and either unlocked is false or more than 8000 ms have passed since setLastPause.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.belvilio.lib.util.SharedPreferencesCompat;

public class PinLockManager {
	private static final String PREFS_NAME = "pin_lock_data";
	private static final String PINLOCKED_KEY = "pin_key";
	private static final String PIN_PASSWORD_KEY = "pin_password_key";
	private static final String TAG = "PinLockManager";
	/**
	 * Holds milliseconds since the epoch; isDelayTooLong treats the starting value 0 as expired.
	 */
	private static long lastPauseTime;
	private static final long DELAY_TIME = 8000; // 8 sec to reactivate
	/**
	 * Memory only, so a new process starts locked and prompts again.
	 */
	private static boolean unlocked;

	public static void setLastPause() {
		lastPauseTime = System.currentTimeMillis();
	}

	public static boolean save(Context context, boolean pinlocked) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			Editor editor = prefs.edit();
			editor.putBoolean(PINLOCKED_KEY, pinlocked);
			SharedPreferencesCompat.apply(editor);
			// Enabling the lock also stamps the time, and unlocked is set either way, so the user
			// who just saved is not asked for the PIN straight away.
			if (pinlocked) setLastPause();
			setUnlocked(true);
			return true;
		} catch (Exception e) {
			Log.e(TAG,"pin data saving failed!",e);
		}
		return false;
	}

	public static boolean save(Context context, boolean pinlocked, String pin) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			Editor editor = prefs.edit();
			editor.putBoolean(PINLOCKED_KEY, pinlocked);
			// Passing a null pin removes the stored password, after which getPin returns null and
			// isPinlocked returns false.
			editor.putString(PIN_PASSWORD_KEY, pin);
			SharedPreferencesCompat.apply(editor);
			// Turning the lock off returns without touching lastPauseTime or unlocked.
			if (!pinlocked) return true;
			setLastPause();
			setUnlocked(true);
			return true;
		} catch (Exception e) {
			Log.e(TAG,"pin data saving failed!",e);
		}
		return false;
	}

	public static String getPin(Context context) {
		try {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
				return prefs.getString(PIN_PASSWORD_KEY, null);
		} catch (Exception e) {
			Log.e(TAG,"getPin call failed",e);
		}
		return null;
	}

	public static boolean isPinlocked(Context context) {
		SharedPreferences prefs;
		try {
			prefs = context
					.getSharedPreferences(PREFS_NAME, 0);
			boolean pinLocked = prefs.getBoolean(PINLOCKED_KEY, false);
			String pinPassword = prefs.getString(PIN_PASSWORD_KEY, null);

			// Both the flag and a stored password are needed; if either is missing, or an
			// exception is caught, the result is false.
			if (!pinLocked || pinPassword == null) return false;
			return true;
		} catch (Exception e) {
			Log.e(TAG,"isPinLocked call failed",e);
		}
		return false;
	}
	
	public static boolean isDelayTooLong() {
		
			if (lastPauseTime == 0) {
				unlocked = false;
				return true;
			}
			
			// Example: lastPauseTime 10000 and a current time of 18001 give 8001 > 8000, so the
			// prompt returns; at exactly 18000 it does not.
			if (System.currentTimeMillis() - lastPauseTime > DELAY_TIME) {
				unlocked = false;
				return true;
			}
				
		return false;
	}

	public static void setUnlocked(boolean unlocked) {
		PinLockManager.unlocked = unlocked;
	}

	/**
	 * The order matters: stored settings are checked first, then the in-memory flag, and
	 * isDelayTooLong last, because it clears unlocked as a side effect.
	 */
	public static boolean showPinDialog(Context context) {
		if (!isPinlocked(context)) return false;
		
		if (!unlocked) return true;
		
		if (isDelayTooLong()) return true;

		return false;
	}

}
