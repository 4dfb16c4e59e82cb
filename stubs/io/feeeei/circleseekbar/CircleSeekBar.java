// Stand-in for io.feeeei.circleseekbar.CircleSeekBar (not on Maven Central): a circular seek bar.
// The layout may give app:wheel_max_process (declared in the app's attrs).
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleSeekBar extends View {
	public interface OnSeekBarChangeListener {
		void onChanged(CircleSeekBar seekBar, int curValue);
	}

	private int maxProcess = 100;
	private int curProcess = 0;
	private OnSeekBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only wheel_max_process is read, matched by its name whatever its namespace; any other
		// wheel attribute the library reads from the layout is ignored here.
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("wheel_max_process".equals(attrs.getAttributeName(i))) {
				maxProcess = Math.max(1, attrs.getAttributeIntValue(i, maxProcess));
			}
		}
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getCurProcess() {
		return curProcess;
	}

	// Sets the value from code; only touches notify the listener.
	public void setCurProcess(int curProcess) {
		this.curProcess = Math.max(0, Math.min(maxProcess, curProcess));
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 8 * getResources().getDisplayMetrics().density;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x00, 0x96, 0x88));
		float sweep = 360f * curProcess / maxProcess;
		canvas.drawArc(oval, -90, sweep, false, paint);
		double a = Math.toRadians(sweep - 90);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), stroke, paint);
		paint.setStyle(Paint.Style.STROKE);
	}

	// Down and move set the value from the angle (0 at the top, clockwise) and report a change.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		double deg = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		if (deg < 0) deg += 360;
		int value = (int) Math.round(deg / 360 * maxProcess);
		if (value != curProcess) {
			setCurProcess(value);
			if (listener != null) listener.onChanged(this, curProcess);
		}
		return true;
	}
}
