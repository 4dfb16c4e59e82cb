/*
 * Keeps the app's saved settings and small pieces of state in the default SharedPreferences, one
 * key per value, behind a single instance obtained through getInstance. Each getter reads its key
 * with a fixed default for when the key has never been written. Each setter writes that one key
 * through SharedPreferencesCompat.apply. getInstance rebinds the context to
 * CallRecorderApp.getInstance() on every call, so all accessors read through that application
 * object. A few methods hold real logic: the last phone number is reported only within an hour of
 * being stored, the two upload retry counters fall back to zero at a limit, and the storage
 * location setter derives the folder layout that the location getters also use as their fallback.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belvilio.lib.util.SharedPreferencesCompat;

public class MainAppData {
	public static final String DialNumber = "*0123";
	/**
	 * Created lazily by getInstance and, being static, kept for as long as the class stays loaded.
	 */
	private static MainAppData instance = null;
	/**
	 * Set only by getInstance, and every preference accessor reads through it. An instance built
	 * directly with the package-private constructor therefore has no context.
	 */
	private Context m_ctx = null;

	/**
	 * setDropboxRetryCount writes 0 and returns false when an increment would reach this value. An
	 * increment therefore never stores more than 9.
	 */
	private int MAX_DROPBOX_RETRY_COUNT = 10;
	/**
	 * The limit for setGdriveRetryCount, applied the same way as the Dropbox limit: an increment
	 * that would reach 10 resets the count to 0 instead.
	 */
	private int MAX_GDRIVE_RETRY_COUNT = 10;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, the window in which getLastPhoneNumber still reports a stored
	 * number.
	 */
	private int ONE_HOUR_MS = 1000 * 60 * 60;
	
	
	/**
	 * Held as a field and returned as is by getCallListNativeAdId. It is never read from or
	 * written to preferences.
	 */
	private String callListNativeAdId = "CALL_LIST_NATIVE_AD_PLACEMENT_ID";
	private String exitNativeAdId = "EXIT_NATIVE_AD_PLACEMENT_ID";
	
	MainAppData() {
	}
	/**
	 * Creates the instance on first use, then reassigns its context on every call, not only on
	 * creation.
	 */
	public static MainAppData getInstance() {
		if (instance == null) {
			instance = new MainAppData();
		}
		
		// Because this runs on each call, the cached instance reads preferences through whatever
		// CallRecorderApp.getInstance() returns at that moment.
		instance.setContext(CallRecorderApp.getInstance());
		return instance;
	}
	
	private void setContext(Context ctx) {
		m_ctx = ctx;
	}
	
	public String getCallListNativeAdId() {
		return callListNativeAdId;
	}
	
	public String getExitNativeAdId() {
		return exitNativeAdId;
	}
	
	/**
	 * Writes an empty phone, an empty type and a stamp of 0. The empty phone alone makes
	 * getLastPhoneNumber return null, whatever the stamp.
	 */
	public void resetLastPhoneNumber() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("LAST_PHONE_NUMBER", "");
		editor.putString("LAST_CALL_TYPE", "");
		editor.putLong("LAST_CALL_STAMP", 0);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Builds a new RecFileData from the three keys written by setLastPhoneNumber. It returns null
	 * when the stored phone is null or empty, or when the stamp is an hour old or more.
	 */
	public RecFileData getLastPhoneNumber() {
		RecFileData data = new RecFileData();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		data.Phone = p.getString("LAST_PHONE_NUMBER", "");
		data.type = p.getString("LAST_CALL_TYPE", "");
		// Example with ONE_HOUR_MS = 3,600,000: a stamp of 1,000,000 still counts at a current
		// time of 4,599,999. At 4,600,000 the difference equals the limit, so the method returns
		// null.
		long objectStamp = p.getLong("LAST_CALL_STAMP", 0);
		
		// Only a number stored within the last hour counts
		if (data.Phone != null && data.Phone.length() > 0 && System.currentTimeMillis() - objectStamp < ONE_HOUR_MS) {
			// The stamp goes back as a decimal string, so 1,000,000 becomes "1000000". The type is
			// returned even when it is empty.
			data.timestamp = "" + objectStamp;
			return data;
		}
		
		return null;
	}
	
	/**
	 * Stores the current time alongside the number and type, which starts the one-hour window
	 * checked by getLastPhoneNumber.
	 */
	public void setLastPhoneNumber(String phone, String callType) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("LAST_PHONE_NUMBER", phone);
		editor.putString("LAST_CALL_TYPE", callType);
		editor.putLong("LAST_CALL_STAMP", System.currentTimeMillis());
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Reads true until setUseVisualizer(false) has been stored.
	 */
	public boolean getUseVisualizer() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_USE_VISUALIZER", true);
	}

	public void setUseVisualizer(boolean useVisualizer) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_USE_VISUALIZER", useVisualizer);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Uses the same key string as setHideIcon, so the two must change together or the getter falls
	 * back to false.
	 */
	public boolean getHideIcon() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_HIDE_APP_ICON_PHOTOX", false);
	}

	public void setHideIcon(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_HIDE_APP_ICON_PHOTOX", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public boolean getShakeEnabled() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_SHAKE_TO_RECORD", false);
	}

	public void setShakeEnabled(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_SHAKE_TO_RECORD", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Both widget coordinates read 0 until their setters have stored a value.
	 */
	public int getWidgetX() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("WIDGET_X", 0);
	}
	
	public void setWidgetX(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("WIDGET_X", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public int getWidgetY() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("WIDGET_Y", 0);
	}
	
	public void setWidgetY(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("WIDGET_Y", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Defaults to 10 when unset. No range is enforced: setShakeSensitivity stores any int it is
	 * given.
	 */
	public int getShakeSensitivity() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_SHAKE_SENSITIVITY", 10);
	}

	public void setShakeSensitivity(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_SHAKE_SENSITIVITY", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Both this flag and getDisplayRecordingWidget read true when never written.
	 */
	public boolean getDisplayNotifications() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_NOTIFY_BAR_ICON", true);
	}

	public void setDisplayNotifications(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_NOTIFY_BAR_ICON", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public boolean getDisplayRecordingWidget() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_RECORDING_WIDGET", true);
	}

	public void setDisplayRecordingWidget(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_RECORDING_WIDGET", value);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Reads false until setDropboxTokenError(true) is stored. It is kept apart from the token and
	 * link keys, so changing those does not clear it.
	 */
	public boolean getDropboxTokenError() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("DROPBOX_TOKEN_ERROR", false);
	}

	public void setDropboxTokenError(boolean isError) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("DROPBOX_TOKEN_ERROR", isError);
		SharedPreferencesCompat.apply(editor);
	}

	public boolean getGdriveLinked() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_GDRIVE_LINKED", false);
	}
	
	public void setGdriveLinked(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_GDRIVE_LINKED", value);
		SharedPreferencesCompat.apply(editor);
	}

	public boolean getDropboxLinked() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_DROPBOX_LINKED", false);
	}

	public void setDropboxLinked(boolean isDropboxLinked) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_DROPBOX_LINKED", isDropboxLinked);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Returns an empty string, not null, when no token has been stored.
	 */
	public String getDropboxAccessToken() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getString("DROPBOX_ACCESS_TOKEN", "");
	}

	public void setDropboxAccessToken(String token) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("DROPBOX_ACCESS_TOKEN", token); 
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Defaults to 0. setDropboxRetryCount is the only writer of this key here.
	 */
	public int getDropboxRetryCount() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("DROPBOX_UPLOAD_COUNT", 0);
	}

	// A positive argument increments the stored count; returns false (and resets it) once the limit is reached
	public boolean setDropboxRetryCount(int retryCount) {
		// Only the argument's sign matters. With 8 stored, a positive argument gives 9, which is
		// written, and true is returned. With 9 stored it gives 10, which reaches
		// MAX_DROPBOX_RETRY_COUNT, so 0 is written and false is returned.
		if (retryCount > 0) {
			retryCount = getDropboxRetryCount() + 1;
			if (retryCount >= MAX_DROPBOX_RETRY_COUNT) {
				SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
				SharedPreferences.Editor editor = p.edit();
				editor.putInt("DROPBOX_UPLOAD_COUNT", 0);
				SharedPreferencesCompat.apply(editor);
				return false;
			}
		} 
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		// Reached with the incremented count, or with a zero or negative argument left unchanged.
		// Passing 0 therefore resets the counter and returns true.
		editor.putInt("DROPBOX_UPLOAD_COUNT", retryCount);
		SharedPreferencesCompat.apply(editor);
		
		return true;
	}

	public int getGdriveRetryCount() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("GDRIVE_UPLOAD_COUNT", 0);
	}

	// A positive argument increments the stored count; returns false (and resets it) once the limit is reached
	public boolean setGdriveRetryCount(int retryCount) {
		// Same steps as setDropboxRetryCount on its own key: with 9 stored, a positive argument
		// writes 0 and returns false.
		if (retryCount > 0) {
			retryCount = getGdriveRetryCount() + 1;
			if (retryCount >= MAX_GDRIVE_RETRY_COUNT) {
				SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
				SharedPreferences.Editor editor = p.edit();
				editor.putInt("GDRIVE_UPLOAD_COUNT", 0);
				SharedPreferencesCompat.apply(editor);
				return false;
			}
		} 
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		// A zero or negative argument is stored as given, without the limit check, and true is
		// returned.
		editor.putInt("GDRIVE_UPLOAD_COUNT", retryCount);
		SharedPreferencesCompat.apply(editor);
		
		return true;
	}
	
	public int getNewRecoringsCount() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("NEW_RECORDINGS_COUNT", 0);
	}

	public void setNewRecoringsCount(int count) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("NEW_RECORDINGS_COUNT", count);
		SharedPreferencesCompat.apply(editor);
	}

	public int getAppUsedTime() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("APP_USED_TIME", 0);
	}

	public void setAppUsedTime(int time) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("APP_USED_TIME", time);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * An int flag that reads 1 when unset, as do getUsePlayerAd and getUseAdsInList.
	 */
	public int getUseExitDialog() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_USE_EXIT_DIALOG", 1);
	}

	public void setUseExitDialog(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_USE_EXIT_DIALOG", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public int getUsePlayerAd() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_USE_PLAYER_AD", 1);
	}

	public void setUsePlayerAd(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_USE_PLAYER_AD", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public int getUseAdsInList() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_USE_ADS_IN_LIST", 1);
	}

	public void setUseAdsInList(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_USE_ADS_IN_LIST", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public boolean getSwitchedToMic() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_SWITCHED_TO_MIC", false);
	}
	
	public void setSwitchedToMic(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_SWITCHED_TO_MIC", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public boolean getAllowExternalStorage() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_ALLOW_EXTERNAL_STORAGE", false);
	}
	
	public void setAllowExternalStorage(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_ALLOW_EXTERNAL_STORAGE", value);
		SharedPreferencesCompat.apply(editor);
	}

	public boolean isKitkatWarning() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_KITKAT_WARNING", false);
	}
	
	public void setKitkatWarning(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_KITKAT_WARNING", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Reads true until setSpeakerPhone(false) has been stored.
	 */
	public boolean isSpeakerPhone() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_PLAYBACK_SPEAKER", true);
	}
	
	public void setSpeakerPhone(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_PLAYBACK_SPEAKER", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Reads true until setFirstTime(false) has been stored.
	 */
	public boolean isFirstTime() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_IS_FIRST_TIME", true);
	}
	
	public void setFirstTime(boolean value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_IS_FIRST_TIME", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * The speaker and ear volumes use separate keys, both defaulting to 90.
	 */
	public int getPlaybackVolumeSpeaker() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_PLAYBACK_VOLUME_LEVEL", 90);
	}
	
	public void setPlaybackVolumeSpeaker(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_PLAYBACK_VOLUME_LEVEL", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	public int getPlaybackVolumeEar() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_PLAYBACK_VOLUME_LEVEL_EAR", 90);
	}
	
	public void setPlaybackVolumeEar(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_PLAYBACK_VOLUME_LEVEL_EAR", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Returns -1 when no contact id has been stored.
	 */
	public int getLastContactId() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_LAST_CONTACT_ID", -1);
	}
	
	public void setLastContactId(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_LAST_CONTACT_ID", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Reads as CLOUD_PROVIDER_DROPBOX when no provider has been stored.
	 */
	public int getCloudProvider() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getInt("PREF_CLOUD_PROVIDER_ID", Consts.CLOUD_PROVIDER_DROPBOX);
	}

	public void setCloudProvider(int value) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt("PREF_CLOUD_PROVIDER_ID", value);
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Derives three paths from location and stores them together with location itself. For
	 * example, "/mnt/sdcard" gives root "/mnt/sdcard/callrecorder", default
	 * "/mnt/sdcard/callrecorder/allcalls" and favorites "/mnt/sdcard/callrecorder/favorites".
	 */
	public void setStorageLocation(String location, int cardType) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		String dir = location + "/callrecorder/allcalls";
		editor.putString("PREF_DEFAULT_LOCATION", dir);

		String fav = location + "/callrecorder/favorites";

		editor.putString("PREF_FAVORITES_LOCATION", fav);
		String root = location + "/callrecorder";
		
		editor.putString("PREF_ROOT_LOCATION", root);
		editor.putString("PREF_CARD_LOCATION", location);
		// All four keys go through one editor, so they are applied in a single call.
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Until setStorageLocation has run, falls back to the same allcalls suffix under the external
	 * storage directory, so the layout matches either way.
	 */
	public String getDefaultStorageLocation() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getString("PREF_DEFAULT_LOCATION", Environment.getExternalStorageDirectory().getPath() + "/callrecorder/allcalls");
	}
	public String getFavoritesStorageLocation() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getString("PREF_FAVORITES_LOCATION", Environment.getExternalStorageDirectory().getPath() + "/callrecorder/favorites");
	}
	
	public String getRootStorageLocation() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getString("PREF_ROOT_LOCATION", Environment.getExternalStorageDirectory().getPath() + "/callrecorder");
	}
	
	/**
	 * The fallback is the bare external storage directory, the counterpart of the location
	 * argument that setStorageLocation stores.
	 */
	public String getCardStorageLocation() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getString("PREF_CARD_LOCATION", Environment.getExternalStorageDirectory().getPath());
	}
	
	/**
	 * Reads false until setRecording(true) has been stored.
	 */
	public boolean isRecordingEnabled() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		return p.getBoolean("PREF_RECORD_CALLS", false);
	}


	public void setRecording(boolean recording) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m_ctx);
		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("PREF_RECORD_CALLS", recording);
		SharedPreferencesCompat.apply(editor);
	}

	public void checkSDCard() {
	}

}
