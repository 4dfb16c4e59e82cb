/*
 * Launcher step that opens either the main CallRecorder screen or, when PinLockManager says a PIN
 * must be shown, the PinEntryDialog. It then finishes itself so it does not stay on the back
 * stack.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PinLockManager.showPinDialog(getApplicationContext())) {
            startHomeActivity(this);
        } else {
            Intent intent = new Intent(this, PinEntryDialog.class);
            startActivity(intent);
        }
        finish();

    }

    /**
     * Opens CallRecorder in a new task, clearing activities above it. When a PIN lock is set, the
     * screen is also kept out of the recents list.
     */
    public static void startHomeActivity(Activity sourceActivity) {
        Intent startMain = new Intent(sourceActivity,
                CallRecorder.class);

        if (PinLockManager.isPinlocked(sourceActivity.getApplicationContext())) {
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        sourceActivity.startActivity(startMain);

    }
}
