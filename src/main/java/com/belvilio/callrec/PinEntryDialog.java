/*
 * Shows a four-digit PIN keypad and lets the user into the app only when the typed digits match
 * the PIN that PinLockManager has stored. onCreate skips the keypad entirely when no PIN is
 * stored; otherwise it wires one shared digit listener to ten buttons, plus delete and exit
 * handlers. Digits build up in userEntered, and each one lights the matching box in pinBoxArray;
 * the fourth digit triggers the comparison. A match records the unlock in PinLockManager and hands
 * over to StartActivity. A mismatch sets keyPadLockedFlag, shakes the boxes and runs
 * LockKeyPadOperation, which clears the entry and releases the flag after a pause.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belvilio.lib.log.LogConfig;

public class PinEntryDialog extends FragmentActivity {
	private static final String TAG = "PinEntryDialog";
	private static final String MASK_CHAR = "*";
	
	/**
	 * Digits typed so far, at most PIN_LENGTH long; its length is also the index of the next box
	 * to light.
	 */
	String userEntered;
	Context appContext;
	final int PIN_LENGTH = 4;
	TextView titleView, pinBox0,pinBox1,pinBox2,pinBox3, statusView;
	TextView[] pinBoxArray;
	Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,button10;
	/**
	 * True while a wrong-PIN reset is pending; the digit and delete handlers return early until
	 * onPostExecute clears it.
	 */
	boolean keyPadLockedFlag = false;
	String userPin = null;
	LinearLayout buttonExit, buttonDelete, pinBoxHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		userEntered = "";
		setContentView(R.layout.pin_entry_layout);
				 
		 // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds.
		 getWindow().setFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS, LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		 
		 userPin = PinLockManager.getPin(getApplicationContext());
		 // With no stored PIN there is nothing to check, so the app opens at once and the return
		 // leaves every view field unset.
		 if (userPin == null) {
			 enterApp();
			 return;
		 }
		 

buttonExit = (LinearLayout) findViewById(R.id.buttonExit);
buttonExit.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View v) {
	exitApp();	
}
});
	
buttonDelete = (LinearLayout) findViewById(R.id.buttonDeleteBack);
buttonDelete.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View v) {
	if (keyPadLockedFlag) return;
	// Trimming first and then using the new length darkens exactly the box that was cleared: "123"
	// becomes "12" and box 2 turns off. An empty entry is left as it is.
	if (userEntered.length() > 0) {
	userEntered = userEntered.substring(0,userEntered.length()-1);
	pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.counter_off);
	}
}
});
	
	titleView = (TextView) findViewById(R.id.titleBox);
	pinBox0 = (TextView) findViewById(R.id.pinBox0);
	pinBox1 = (TextView) findViewById(R.id.pinBox1);
	pinBox2 = (TextView) findViewById(R.id.pinBox2);
	pinBox3 = (TextView) findViewById(R.id.pinBox3);
	pinBoxArray = new TextView[PIN_LENGTH];
	pinBoxArray[0] = pinBox0;
	pinBoxArray[1] = pinBox1;
	pinBoxArray[2] = pinBox2;
	pinBoxArray[3] = pinBox3;
	statusView = (TextView) findViewById(R.id.statusMessage);
	
OnClickListener listener = new OnClickListener() {

@Override
public void onClick(View item) {
	
	if (keyPadLockedFlag) return;
	
	// The pressed button's label text is appended, so the labels must be the digit characters
	// themselves.
	Button b = (Button) item;
	
	if (userEntered.length() >= PIN_LENGTH) {
		// a full PIN was already entered: start over with this digit
		pinBoxArray[0].setBackgroundResource(R.drawable.counter_off);
		pinBoxArray[1].setBackgroundResource(R.drawable.counter_off);
		pinBoxArray[2].setBackgroundResource(R.drawable.counter_off);
		pinBoxArray[3].setBackgroundResource(R.drawable.counter_off);
		
		userEntered = "";
		statusView.setText("");
		// The entry now holds one character, so the next line lights box 0.
		userEntered = userEntered + b.getText();
		if (LogConfig.DEBUG) Log.d(TAG,"User entered digits="+userEntered.length());
		pinBoxArray[userEntered.length()-1].setBackgroundResource(R.drawable.counter_on);
		return;
	}
	userEntered = userEntered + b.getText();
	if (LogConfig.DEBUG) Log.d(TAG,"User entered digits="+userEntered.length());
	pinBoxArray[userEntered.length()-1].setBackgroundResource(R.drawable.counter_on);
	// With a stored PIN of "1234", presses 1, 2 and 3 light boxes 0 to 2, and the fourth press
	// reaches length 4, where the string comparison decides.
	if (userEntered.length()==PIN_LENGTH) {
		if (userEntered.equals(userPin)) {
			if (LogConfig.DEBUG) Log.d(TAG,"Correct PIN");
			enterApp();
		}
		else
		{
			// Input is locked before the animation and delay start, so presses made during them
			// cannot add digits.
			keyPadLockedFlag = true;
		
			YoYo.with(Techniques.RubberBand)
		    .duration(250)
		    .interpolate(new AccelerateInterpolator())
		    .playOn(pinBoxHolder);
			
			if (LogConfig.DEBUG) Log.d(TAG,"Wrong PIN");
			// The reset runs in the background so the UI thread stays free during the pause.
			new LockKeyPadOperation().execute("");
			
		}
	}
	}
};

button0 = (Button) findViewById(R.id.button0);
button0.setOnClickListener(listener);

button1 = (Button) findViewById(R.id.button1);
button1.setOnClickListener(listener);

button2 = (Button) findViewById(R.id.button2);
button2.setOnClickListener(listener);

button3 = (Button) findViewById(R.id.button3);
button3.setOnClickListener(listener);

button4 = (Button) findViewById(R.id.button4);
button4.setOnClickListener(listener);

button5 = (Button) findViewById(R.id.button5);
button5.setOnClickListener(listener);

button6 = (Button) findViewById(R.id.button6);
button6.setOnClickListener(listener);

button7 = (Button) findViewById(R.id.button7);
button7.setOnClickListener(listener);

button8 = (Button) findViewById(R.id.button8);
button8.setOnClickListener(listener);

button9 = (Button) findViewById(R.id.button9);
button9.setOnClickListener(listener);

// The listener reads pinBoxHolder only when a wrong PIN is entered, and that happens after
// onCreate has assigned it.
pinBoxHolder = (LinearLayout) findViewById(R.id.pinbox_holder);
buttonDelete = (LinearLayout) findViewById(R.id.buttonDeleteBack);
	}
	
	/**
	 * Opens the home screen with an ACTION_MAIN / CATEGORY_HOME intent and finishes this activity;
	 * both the exit button and Back use it.
	 */
	private void exitApp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		appContext.startActivity(intent);
		finish();
	}
	private void enterApp() {
		// Stamping the time and setting unlocked makes PinLockManager.showPinDialog return false
		// for up to 8 seconds after this call.
		PinLockManager.setLastPause();
		PinLockManager.setUnlocked(true);
		StartActivity.startHomeActivity(this);
		finish();
	}
	@Override
	public void onBackPressed() {

		// Back acts like the exit button instead of returning to the previous screen.
		exitApp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Holds a wrong PIN on screen for a while: doInBackground sleeps twice for 800 ms, 1.6 s in
	 * all, and then onPostExecute runs on the UI thread to reset the display.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String> {
		 
        @Override
        protected String doInBackground(String... params) {
        	for(int i=0;i<2;i++) {
        	try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged; the loop goes on, and the reset still
				// happens, possibly sooner.
				Log.e(TAG,"Lock key failed",e);
			}  
        	}
            return "Executed";
        }
 
        @Override
        protected void onPostExecute(String result) {
        	
    		statusView.setText("");
    		pinBoxArray[0].setBackgroundResource(R.drawable.counter_off);
    		pinBoxArray[1].setBackgroundResource(R.drawable.counter_off);
    		pinBoxArray[2].setBackgroundResource(R.drawable.counter_off);
    		pinBoxArray[3].setBackgroundResource(R.drawable.counter_off);
    		userEntered = "";
    		// The flag is cleared last, so no key press is accepted until the boxes, status text
    		// and entry have been reset.
    		keyPadLockedFlag = false;
        }
 
        @Override
        protected void onPreExecute() {}
 
        @Override
        protected void onProgressUpdate(Void... values) {}
    }	
}
