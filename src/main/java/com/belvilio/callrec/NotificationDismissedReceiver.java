/*
 * Runs when a notification built by NotificationUtil is dismissed. Only for the new-recordings
 * notification does it record the current time in seconds as the app-used time and reset the
 * new-recordings count. This restarts the count and timeout that showNumNotification checks.
 */
package com.belvilio.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        // This extra is put on the delete intent by NotificationUtil.createOnDismissedIntent.
        int notificationId = intent.getExtras().getInt("com.my.app.notificationId");
        if (notificationId != NotificationUtil.RECORDING_NOTIFICATION_ID) return;

        MainAppData.getInstance().setAppUsedTime((int)(System.currentTimeMillis() / 1000L));
        MainAppData.getInstance().setNewRecoringsCount(0);
    }
}
