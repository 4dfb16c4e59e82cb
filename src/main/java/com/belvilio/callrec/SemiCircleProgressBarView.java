/*
 * Draws a drawable as a pie wedge that opens from the left edge toward a half disc as progress
 * rises from 0 to 100. initilizeImage must run before setClipping or onDraw, because it creates
 * the clipping path and the scaled bitmap both of them use. setClipping rebuilds the path and
 * requests a redraw, and onDraw clips to that path. The view's context has to be an Activity,
 * since sizes come from the window's display width.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class SemiCircleProgressBarView extends View {
    private int circleSize = 300;
    private Bitmap mBitmap;
    private Path mClippingPath;
    private float mPivotX, mPivotY;

    private Context mContext;

    public SemiCircleProgressBarView(Context context) {
        super(context);
        mContext = context;
    }

    public SemiCircleProgressBarView(Context context, AttributeSet as) {
        super(context, as);
        mContext = context;
    }


    /**
     * Sizes are in grid units of screen width / 32. At 1080 px wide a unit is 33 px after integer
     * division, so the bitmap becomes 990 × 990 and is drawn 33 px from the left.
     */
    public void initilizeImage(int drawableResId) {
        mClippingPath = new Path();
        mPivotX = getScreenGridUnit();
        mPivotY = 0;

        Bitmap b = getBitmap(drawableResId);
        mBitmap = Bitmap.createScaledBitmap(b, (int) (getScreenGridUnit() * 30), (int) (getScreenGridUnit() * 30), false);
    }

    /**
     * Renders the drawable at 300 dp square into an ARGB bitmap, for example 900 px at density 3,
     * which initilizeImage then rescales.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        int canvasSize = (int) dipToPixels(getContext(), circleSize);

        Bitmap bmp = Bitmap.createBitmap(canvasSize,
                canvasSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);
        drawable.setBounds(0, 0, canvasSize, canvasSize);
        drawable.draw(canvas);
        return bmp;
    }


    /**
     * The arc starts at 180°, the left side, and sweeps clockwise by progress × 1.8°. A progress
     * of 50 gives a quarter wedge up to the top, and 100 gives the upper half. The line back to
     * the center closes the wedge when the path is used as a clip.
     */
    public void setClipping(float progress) {
        mClippingPath.reset();

        RectF rect = new RectF(mPivotX, mPivotY, mPivotX + mBitmap.getWidth(), mPivotY + mBitmap.getHeight());
        mClippingPath.moveTo(rect.centerX(), rect.centerY());
        mClippingPath.addArc(rect, 180, (180 * progress) / 100);
        mClippingPath.lineTo(rect.centerX(), rect.centerY());

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setClipping is called the path is empty, so the clip hides the whole bitmap.
        canvas.clipPath(mClippingPath);
        canvas.drawBitmap(mBitmap, mPivotX, mPivotY, null);
    }

    public static float dipToPixels(Context ctx, float dipValue) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, metrics);
    }

    private float getScreenGridUnit() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels / 32;
    }
}
