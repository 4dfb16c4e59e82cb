/*
 * Passes each message's what, arg1 and arg2 to an IPendingTask held only by a weak reference, so
 * the handler does not keep its owner alive.
 */
package com.belvilio.callrec;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NotificationHandler extends Handler {

    private final WeakReference<IPendingTask> parentRef;

    public NotificationHandler(IPendingTask parent) {
        parentRef = new WeakReference<IPendingTask>(parent);
    }

    @Override
    public void handleMessage(Message msg) {

        // Once the owner has been collected, incoming messages are dropped.
        if (parentRef.get() != null) {
            parentRef.get().onPendingTaskStatus(msg.what, msg.arg1, msg.arg2);
        }
    }	

}
