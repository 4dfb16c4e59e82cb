/*
 * A LinearLayout that reads maxWidth and maxHeight from its XML attributes. During measuring it
 * lowers the sizes offered by the parent to those limits, then lets LinearLayout measure as usual.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;

    /**
     * An attribute left out defaults to Integer.MAX_VALUE, which is never below a spec size, so
     * that dimension is not capped. The TypedArray is recycled after both reads.
     */
    public MaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxLinearLayout);
        this.mMaxWidth = a.getDimensionPixelSize(R.styleable.MaxLinearLayout_maxWidth, Integer.MAX_VALUE);
        this.mMaxHeight = a.getDimensionPixelSize(R.styleable.MaxLinearLayout_maxHeight, Integer.MAX_VALUE);
        a.recycle();
    }

    // Caps the measured size at the configured maximum width and height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is lowered; the mode is kept. An AT_MOST 800 px spec with a 600 px maximum
        // becomes AT_MOST 600, a 400 px spec stays unchanged, and a maximum of 0 or less disables
        // the cap.
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (this.mMaxWidth > 0 && this.mMaxWidth < widthSpecSize) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mMaxWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.mMaxHeight > 0 && this.mMaxHeight < heightSpecSize) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mMaxHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
