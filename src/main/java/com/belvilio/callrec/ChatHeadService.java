/*
 * Shows a floating record button over other apps that starts or stops call recording when tapped
 * and can be dragged around the screen. onCreate inflates the button, picks its icon from
 * PhoneListener.rec_started, places it at the position saved in MainAppData or at a default, and
 * adds it to the window; onDestroy removes it. During a drag, the touch listener moves the window
 * and tracks the last position in lastX and lastY. It writes that position back to MainAppData
 * when the finger lifts.
 */
package com.belvilio.callrec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ChatHeadService extends Service {

    RelativeLayout llBack;
    private WindowManager windowManager;
    private ImageButton widgetButton;
    /**
     * Last position reached by a drag; both zero means no move since the last finger lift, so
     * nothing needs saving.
     */
    private int lastX = 0;
    private int lastY = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        llBack= (RelativeLayout) View.inflate(this, R.layout.rec_widget,null);
         widgetButton = (ImageButton) llBack.findViewById(R.id.widgetbutton);

         widgetButton.setOnClickListener(mButtonClicked);

        // The returned listener is not kept here; the icon only reflects PhoneListener.rec_started
        // at the moment the service is created.
        CallBroadcastReceiver.getListenerInstance(this);
        if (PhoneListener.rec_started) {
            widgetButton.setImageResource(R.drawable.stop);
        } else {
            widgetButton.setImageResource(R.drawable.rec_button);
        }

        // this code is for dragging the chat head
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        int x = MainAppData.getInstance().getWidgetX();
        int y = MainAppData.getInstance().getWidgetY();
        // A saved x of zero is treated as no saved position, so the default 200, 400 is used and
        // any saved y is ignored.
        if (x != 0) {
            params.gravity = Gravity.NO_GRAVITY;
            params.x=x;
            params.y=y;
        } else {
            params.gravity = Gravity.NO_GRAVITY;
            params.x=200;
            params.y=400;
        }

        llBack.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning true for ACTION_DOWN is what makes the view receive the later
                        // MOVE and UP events of the same gesture.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // nothing to store unless the widget was moved
                        if(lastX == 0 && lastY == 0)
                                return true;

                        MainAppData.getInstance().setWidgetX(lastX);
                        MainAppData.getInstance().setWidgetY(lastY);
                        // Resetting here means a later tap without a move does not save the same
                        // position again.
                        lastX = 0;
                        lastY = 0;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // get the final position
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(llBack, params);

                        lastX = params.x;
                        lastY = params.y;
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });

        windowManager.addView(llBack, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView is skipped when the layout was never inflated.
        if(llBack != null)
            windowManager.removeView(llBack);
    }

    @Override
    public IBinder onBind(Intent intent){
        // Returns null, so the service cannot be bound and works only when started.
        return null;
    }

    View.OnClickListener mButtonClicked = new View.OnClickListener() {
        public void onClick(View v) {

            v.getId();
            try {
                CallBroadcastReceiver.getListenerInstance(ChatHeadService.this);
                // The icon is swapped after the recorder call. If that call throws, the icon
                // keeps the state it had and the exception is only printed.
                if (PhoneListener.rec_started == true) {
                    CallBroadcastReceiver.getListenerInstance(ChatHeadService.this).stopRecording();
                    widgetButton.setImageResource(R.drawable.rec_button);
                } else {
                    CallBroadcastReceiver.getListenerInstance(ChatHeadService.this).startRecording();
                    widgetButton.setImageResource(R.drawable.stop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
