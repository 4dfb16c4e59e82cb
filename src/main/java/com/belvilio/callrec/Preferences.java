/*
 * Gathers the string constants that name the app's settings in one place, so every reader and
 * writer shares one spelling. Most values match their constant names, but several do not, so
 * anything compared with stored strings must use the value and not the name. Apart from the
 * constants, the class declares only a SharedPreferences field, prefs, and has no methods.
 */
package com.belvilio.callrec;

import android.content.SharedPreferences;

public class Preferences {

	public final static String APP_USED_TIME = "APP_USED_TIME";

	public final static String PREF_ALLOW_EXTERNAL_STORAGE = "PREF_ALLOW_EXTERNAL_STORAGE";

	public final static String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";

	public final static String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";

	public final static String PREF_CARD_LOCATION = "PREF_CARD_LOCATION";

	public final static String PREF_DEFAULT_LOCATION = "PREF_DEFAULT_LOCATION";

	public final static String PREF_DROPBOX_LEAVE_COPY = "PREF_DROPBOX_LEAVE_COPY";

	/* Dropbox */
	public final static String PREF_DROPBOX_LINKED = "PREF_DROPBOX_LINKED";

	public final static String PREF_FAVORITES_LOCATION = "PREF_FAVORITES_LOCATION";

	/**
	 * The value has a suffix that the constant name lacks; if it were changed, any entry stored
	 * under the old string would no longer be found.
	 */
	public final static String PREF_HIDE_APP_ICON = "PREF_HIDE_APP_ICON_PHOTOX";

	/**
	 * The value has no PREF_ prefix, and it is a separate name from PREF_DROPBOX_LINKED, so the
	 * two can hold different states.
	 */
	public final static String PREF_IS_DROPBOX_CONNECTED = "IS_DROPBOX_CONNECTED";

	public final static String PREF_IS_FIRST_TIME = "PREF_IS_FIRST_TIME";

	/* Google Drive */
	public final static String PREF_IS_GDRIVE_CONNECTED = "IS_GDRIVE_CONNECTED";

	public final static String PREF_IS_PREMIUM = "PREF_IS_PREMIUM";

	public final static String PREF_IS_SEMIPREMIUM = "PREF_IS_SEMIPREMIUM";

	public final static String PREF_KITKAT_WARNING = "PREF_KITKAT_WARNING";

	public final static String PREF_NOTIFY_AFTER_CALL = "PREF_NOTIFY_AFTER_CALL";

	public final static String PREF_NOTIFY_BAR_ICON = "PREF_NOTIFY_BAR_ICON";

	public final static String PREF_NOTIFY_SOUND = "PREF_NOTIFY_SOUND";

	public final static String PREF_NOTIFY_SOUND_TYPE = "PREF_NOTIFY_SOUND_TYPE";

	public final static String PREF_NOTIFY_SOUND_VOLUME = "PREF_NOTIFY_SOUND_VOLUME";

	public final static String PREF_PLAYBACK_SPEAKER = "PREF_PLAYBACK_SPEAKER";
	
	public final static String PREF_PLAYBACK_VOLUME_LEVEL = "PREF_PLAYBACK_VOLUME_LEVEL";
	public final static String PREF_PLAYBACK_VOLUME_LEVEL_EAR = "PREF_PLAYBACK_VOLUME_LEVEL_EAR";

	public final static String PREF_QUALITY_LEVEL = "PREF_QUALITY_LEVEL";

	public final static String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";

	public final static String PREF_ROOT_LOCATION = "PREF_ROOT_LOCATION";

	public final static String PREF_SHAKE_SENSITIVITY = "PREF_SHAKE_SENSITIVITY";

	public final static String PREF_SHAKE_TO_RECORD = "PREF_SHAKE_TO_RECORD";

	public final static String PREF_SPEED_VALUE = "PREF_SPEED_VALUE";

	/**
	 * The name and value differ (SELECTED_SD_CARD against PREF_SELECT_SD_CARD), so a search for
	 * the stored string must use the value.
	 */
	public final static String SELECTED_SD_CARD = "PREF_SELECT_SD_CARD";

	/**
	 * The modifier order differs from the constants above, but in Java "static final" and "final
	 * static" mean the same thing.
	 */
	public static final String USE_MEMORY_LIMIT = "USE_MEMORY_LIMIT";

	public static final String MEMORY_LIMIT_TYPE = "MEMORY_LIMIT_TYPE";

	public static final String FILE_SIZE_LIMIT_OPTION = "FILE_SIZE_LIMIT_OPTION";
	
	public static final String FILE_DATE_LIMIT_OPTION = "FILE_DATE_LIMIT_OPTION";
	
	public static final String FILE_NUMBER_LIMIT_OPTION = "FILE_NUMBER_LIMIT_OPTION";
	
	
	
	public static final String PREF_FAVORITES_LIST_CONVERTED = "PREF_FAVORITES_LIST_CONVERTED";

	public static final String PREF_MAIN_LIST_CONVERTED = "PREF_MAIN_LIST_CONVERTED";

	public static final String PREF_CALL_X_FOLDER_DRIVE_ID = "PREF_CALL_X_FOLDER_DRIVE_ID";

	public static final String PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID = "PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID";

	public static final String PREF_FAVORITES_FOLDER_DRIVE_ID = "PREF_FAVORITES_FOLDER_DRIVE_ID";

	public static final String PREF_LAST_CONTACT_ID = "PREF_LAST_CONTACT_ID";

	public static final String PREF_USE_EXIT_DIALOG = "PREF_USE_EXIT_DIALOG";

	public static final String PREF_RECORDING_WIDGET = "PREF_RECORDING_WIDGET";

	public static final String PREF_SET_SPEED = "PREF_SET_SPEED";

	public static final String PREF_SWITCHED_TO_MIC = "PREF_SWITCHED_TO_MIC";

	public static final String WIDGET_X = "WIDGET_X";

	public static final String WIDGET_Y = "WIDGET_Y";

	/* Ads */
	public static final String PREF_USE_ADS_IN_LIST = "PREF_USE_ADS_IN_LIST";

	public static final String PREF_USE_BANNER_AD = "PREF_USE_BANNER_AD";

	public static final String PREF_USE_PLAYER_AD = "PREF_USE_PLAYER_AD";

	public static final String PREF_USE_VISUALIZER = "PREF_USE_VISUALIZER";

	public static final String PREF_INTERSTITIAL_CLOSE_DETAIL = "PREF_INTERSTITIAL_CLOSE_DETAIL";

	public static final String PREF_INTERSTITIAL_CLOSE_SETTINGS = "PREF_INTERSTITIAL_CLOSE_SETTINGS";

	/**
	 * This is separate from PREF_IS_GDRIVE_CONNECTED, whose value is "IS_GDRIVE_CONNECTED", so the
	 * two keep distinct entries.
	 */
	public static final String PREF_GDRIVE_LINKED = "PREF_GDRIVE_LINKED";

	public static final String PREF_DROPBOX_MANUAL_SYNC = "PREF_DROPBOX_MANUAL_SYNC";

	public static final String PREF_GDRIVE_MANUAL_SYNC = "PREF_GDRIVE_MANUAL_SYNC";

	public static final String PREF_DROPBOX_AUTO_SYNC = "PREF_DROPBOX_AUTO_SYNC";

	public static final String PREF_GDRIVE_AUTO_SYNC = "PREF_GDRIVE_AUTO_SYNC";

	public static final String PREF_DROPBOX_OPTION_TYPE = "PREF_DROPBOX_OPTION_TYPE";

	public static final String PREF_GDRIVE_OPTION_TYPE = "PREF_GDRIVE_OPTION_TYPE";

	public static final String PREF_CLOUD_PROVIDER_ID = "PREF_CLOUD_PROVIDER_ID";

	/**
	 * The entries from here down have no PREF_ prefix in their names or their values.
	 */
	public static final String DROPBOX_TOKEN_ERROR = "DROPBOX_TOKEN_ERROR";

	public static final String DROPBOX_UPLOAD_COUNT = "DROPBOX_UPLOAD_COUNT";

	public static final String GDRIVE_UPLOAD_COUNT = "GDRIVE_UPLOAD_COUNT";

	public static final String DROPBOX_ACCESS_TOKEN = "DROPBOX_ACCESS_TOKEN";

	public static final String NEW_RECORDINGS_COUNT = "NEW_RECORDINGS_COUNT";

	public static final String LAST_CALL_STAMP = "LAST_CALL_STAMP";

	public static final String LAST_PHONE_NUMBER = "LAST_PHONE_NUMBER";

	public static final String LAST_CALL_TYPE = "LAST_CALL_TYPE";
	
	public static final String appKey = "YOUR_DROPBOX_APP_KEY";

	/**
	 * Every constant above is static, so they can be reached without creating a Preferences
	 * object; only this field needs an instance.
	 */
	SharedPreferences prefs;

}
