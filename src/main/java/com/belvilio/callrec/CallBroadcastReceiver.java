/*
 * Turns each received broadcast into calls on one shared PhoneListener, created lazily from the
 * application context. An outgoing-call broadcast only stores the dialed number. A phone-state
 * broadcast has its EXTRA_STATE string mapped to the matching TelephonyManager CALL_STATE
 * constant, which is passed on with the incoming number. A state matching none of the three is
 * ignored.
 */
package com.belvilio.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Feeds the phone-state and outgoing-call broadcasts to the one PhoneListener of the process. The
 * PHONE_STATE broadcast alone drives the call state, so the listener is not also registered with
 * TelephonyManager.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "CallRecorder";
	/**
	 * Static, so it outlives each receiver instance and keeps call state from one broadcast to the
	 * next.
	 */
	private static PhoneListener listener = null;

	public static PhoneListener getListenerInstance(Context c) {
		if (listener == null) {
			listener = new PhoneListener(c.getApplicationContext());
		}
		return listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PhoneListener pl = getListenerInstance(context);
		// The context is reset on every broadcast, including when the listener already existed.
		pl.setContext(context.getApplicationContext());

		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			Log.d(TAG, "CallBroadcastReceiver outgoing call to " + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			pl.setdialednumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			return;
		}

		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		Log.d(TAG, "CallBroadcastReceiver state " + state + " number " + number);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// The number is stored only when present, so a RINGING broadcast without it keeps any
			// number set before. onCallStateChanged still gets the raw value, which may be null.
			if (!TextUtils.isEmpty(number)) {
				pl.setincomingnumber(number);
			}
			pl.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			pl.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			pl.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
		}
	}
}
