/*
 * Follows phone call states to start and stop a recording service and a floating widget service.
 * The dialed and incoming number buffers are filled through setdialednumber and setincomingnumber
 * and by the number that arrives with OFFHOOK. RINGING clears the dialed buffer, OFFHOOK starts
 * shake detection and the recording, and IDLE stops both and clears the buffers. rec_started is
 * static, so every PhoneListener instance shares one recording flag. A shake during a call can
 * start the recording through hearShake.
 */
package com.belvilio.callrec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class PhoneListener extends PhoneStateListener implements
		ShakeDetector.Listener {
	private static final String TAG = "CallRecorder";

	private Context context;
	private String finalPhone;
	private int finalType;
	private FilterResolver fr = null;
	/**
	 * Static, so startRecording and stopRecording on any instance see the same flag.
	 */
	static boolean rec_started;
	boolean inCall = false;
	private long callStartedTime;
	String incomingphone = null;
	String m_dialedphone = null;
	SharedPreferences m_prefs;
	private ShakeDetector shakeDetector = null;
	boolean shakedetected = false;
	boolean shake_to_rec_enabled;

	public PhoneListener(Context c) {
		Log.e(TAG, "PhoneListener constructor");
		this.context = c;
		fr = new FilterResolver(c);
		m_prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public void setdialednumber(String number) {
		m_dialedphone = number;
		incomingphone = null;
	}

	public void setincomingnumber(String number) {
		incomingphone = number;
	}

	public void setContext(Context c) {
		this.context = c;
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		try {
			Log.i(TAG, "PhoneListener::onCallStateChanged state:" + state
					+ " incomingNumber:" + incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(TAG, "CALL_STATE_IDLE, stoping recording");
				// IDLE also arrives when no call was active; the inCall guard keeps that from
				// stopping services.
				if (inCall == true) {
					inCall = false;

					if (shakeDetector != null) {
						shakeDetector.stop();
						shakeDetector = null;
					}

					shakedetected = false;

					// Clear the number buffers for the next call
					if (rec_started == true) {
						m_dialedphone = null;
						incomingphone = null;
					}

					stopRecording();
					hideWidget();
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(TAG, "CALL_STATE_RINGING, incoming number:"
						+ incomingNumber);

				// An incoming call, so clear the dialed number buffer
				m_dialedphone = null;
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!TextUtils.isEmpty(incomingNumber)) {
					// The OFFHOOK number goes into the incoming buffer, but a dialed number set
					// earlier still takes priority when recording starts.
					incomingphone = incomingNumber;
					Log.d(TAG, "Number NOT empty");
					Log.d(TAG, "CALL_STATE_OFFHOOK starting recording, dialoed phone:"
							+ m_dialedphone + " incomingPhone:" + incomingphone);

					inCall = true;

					boolean b = MainAppData.getInstance().isRecordingEnabled();
					setupshakedetection();
					savePhones();
					Log.d(TAG, "shouldRecord  " + b);

					// When recording is disabled, control leaves this if and runs the block below,
					// which repeats inCall, shake setup and savePhones.
					if (b == true) {
						String phone = getphone();
						boolean shouldRecord = checkfilter(phone);
						if (shouldRecord) {
							startRecording();
							callStartedTime = System.currentTimeMillis();
							break;
						} else
						// Call should not be recorded
						{
							if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
								showWidget();
								return;
							}
						}
					}
				}

				// Number empty (set from the receiver), or recording disabled
				Log.d(TAG, "Number empty setting from receiver");
				Log.d(TAG, "CALL_STATE_OFFHOOK starting recording, dialoed phone:"
						+ m_dialedphone + " incomingPhone:" + incomingphone);

				inCall = true;

				boolean b = MainAppData.getInstance().isRecordingEnabled();
				setupshakedetection();
				savePhones();
				// Here the start time is set whether or not recording begins, unlike the branch
				// above.
				callStartedTime = System.currentTimeMillis();

				if (b == true) {
					String phone = getphone();
					boolean shouldRecord = checkfilter(phone);
					if (shouldRecord) {
						startRecording();
						savePhones();
					}
				} else
				// Call should not be recorded
				{
					if (state == TelephonyManager.CALL_STATE_OFFHOOK)
						showWidget();
				}

				break;
			}
			// Every OFFHOOK path that reaches this point, and each failure handled below, ends by
			// requesting the widget.
			if (state == TelephonyManager.CALL_STATE_OFFHOOK)
				showWidget();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			if (state == TelephonyManager.CALL_STATE_OFFHOOK)
				showWidget();
		} catch (Throwable e) {
			if (state == TelephonyManager.CALL_STATE_OFFHOOK)
				showWidget();
			// Non-Exception throwables are passed on after the widget is requested; plain
			// Exceptions are only logged.
			throw e;
		}
	}

	/**
	 * Stores the number with "out" or "inc", preferring the dialed buffer, so startRecording can
	 * fall back to it when both buffers are empty.
	 */
	private void savePhones() {
		if (m_dialedphone != null && m_dialedphone.length() > 0) {
			MainAppData.getInstance().setLastPhoneNumber(m_dialedphone, "out");
			Log.d(TAG, "Saving dialed phone:" + m_dialedphone);
		} else if (incomingphone != null && incomingphone.length() > 0) {
			MainAppData.getInstance().setLastPhoneNumber(incomingphone, "inc");
			Log.d(TAG, "Saving incomingphone:" + incomingphone);
		}
	}

	private void showWidget() {
		// The widget service starts only when the app setting allows it; hideWidget stops the
		// service regardless of that setting.
		if (MainAppData.getInstance().getDisplayRecordingWidget() == true) {
			Log.w(TAG, "Showing Widget!");
			context.startService(new Intent(context, ChatHeadService.class));
		}
	}

	private void hideWidget() {
		try {
			Intent startService = new Intent(context, ChatHeadService.class);
			context.stopService(startService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// This function will get whether the user wants to record on shake or
	// not, if yes then we start the shake detection
	private void setupshakedetection() {
		try {
			shake_to_rec_enabled = m_prefs.getBoolean(
					"PREF_SHAKE_TO_RECORD", false);
			if (shake_to_rec_enabled) {
				Log.w(TAG, "Shake to Record Enabled, starting detection!!!");

				// The old detector is stopped before a new one is made, so two detectors are never
				// left listening to the sensor at once.
				if (shakeDetector != null)
					shakeDetector.stop();
				shakeDetector = new ShakeDetector(PhoneListener.this);
				shakeDetector.setThreshold(MainAppData.getInstance().getShakeSensitivity());

				SensorManager mSensorManager = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				shakeDetector.start(mSensorManager);
			} else {
				Log.w(TAG,
						"Shake to Record Disabled, detection not active!!!");
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

	/**
	 * Returns true for every number, so both OFFHOOK branches always reach startRecording when
	 * recording is enabled.
	 */
	private boolean checkfilter(String phone) {
		Log.w(TAG, "RecordService::onStartCommand RESOLVER SAD TRUE, starting recording");
		return true;
	}

	public void stopRecording() {
		if (rec_started == true) {
			rec_started = false;

			Intent rs = new Intent(context, RecordService.class);
			context.stopService(rs);
		}
	}

	/**
	 * The flag makes repeat calls do nothing until stopRecording resets it. The number is chosen
	 * in this order: dialed buffer as "out", incoming buffer as "inc", the last saved number with
	 * its type, then "Private" as "out".
	 */
	public void startRecording() {
		if (rec_started == true) {
			Log.i(TAG, "Recording Already started, skipping...");
		} else {
			rec_started = true;

			try {

				Intent rs = new Intent(context, RecordService.class);

				if (m_dialedphone != null && m_dialedphone.length() > 0) {
					rs.putExtra("phonenumber", m_dialedphone);
					rs.putExtra("calltype", "out");
					Log.d(TAG, "call type:out, usind dialed phone from buffer:"
							+ m_dialedphone);
				}

				else if (incomingphone != null && incomingphone.length() > 0) {
					rs.putExtra("phonenumber", incomingphone);
					rs.putExtra("calltype", "inc");
					Log.d(TAG, "call type:inc, usind incoming phone from buffer:"
							+ incomingphone);
				} else {
					RecFileData data = MainAppData.getInstance()
							.getLastPhoneNumber();
					if (data != null) {
						rs.putExtra("phonenumber", data.Phone);
						rs.putExtra("calltype", data.type);
						Log.d(TAG, "BUFFERS NULL, call type:" + data.type
								+ ", usind incoming phone from sharedpref:"
								+ data.Phone);
					} else {
						// No number known, use defaults private, out
						rs.putExtra("phonenumber", "Private");
						rs.putExtra("calltype", "out");
						Log.d(TAG, "EVERYTHING IS NULL!!!");
					}
				}

				// A null ComponentName from startService means no service was found; it is only
				// logged.
				ComponentName name = context.startService(rs);
				if (name == null) {
					Log.e(TAG,
							"startService for RecordService returned null ComponentName");
				} else {
					Log.i(TAG, "startService returned " + name.flattenToString());
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	private String getphone() {
		if (m_dialedphone != null) // Dialed
		{
			return m_dialedphone;
		}
		return incomingphone;
	}

	@Override
	public void hearShake() {
		Log.i(TAG, "Shake detected!!!");

		// A shake starts recording only during a call with shake-to-record on, and only for the
		// first shake; shakedetected is reset when the call goes IDLE.
		if (inCall != true) {
			Log.e(TAG, "hearShake received while not in call!");
		} else if (shake_to_rec_enabled == false) {
			Log.e(TAG, "hearShake received but shake disabled!");
		} else {
			try {
				if (shakedetected == false) {
					Log.i(TAG, "Shake detected starting service!");
					startRecording();
				} else {
					Log.i(TAG, "Shake detected but already recording!");
				}
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
			shakedetected = true;
		}

	}

	@Override
	public void faceDown() {

	}
}
