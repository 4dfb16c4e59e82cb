package com.belvilio.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Hands each broadcast it receives to the handler as a Message whose obj is the intent.
 */
public class FinishBroadcastReceiver extends BroadcastReceiver {

    private final Handler mHandler;

    public FinishBroadcastReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = mHandler.obtainMessage();
        msg.obj = intent;
        mHandler.sendMessage(msg);
    }
}
