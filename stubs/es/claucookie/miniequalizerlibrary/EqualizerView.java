// Stand-in for es.claucookie.miniequalizerlibrary.EqualizerView (not on Maven Central): three bars
// that move while animated and rest low when stopped.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
	private static final int BARS = 3;
	private boolean animating;
	private final Paint paint = new Paint();

	public EqualizerView(Context context) {
		super(context);
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateBars() {
		animating = true;
		invalidate();
	}

	public void stopBars() {
		animating = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (2f * BARS - 1), h = getHeight();
		long t = SystemClock.uptimeMillis();
		// The colour is fixed here, unlike the library, which takes it from the foregroundColor
		// attribute.
		paint.setColor(Color.rgb(0x00, 0x96, 0x88));
		for (int i = 0; i < BARS; i++) {
			float level = animating ? 0.6f + 0.4f * (float) Math.sin(t / (150.0 + 60 * i) + i) : 0.2f;
			canvas.drawRect(2 * i * w, h * (1 - level), (2 * i + 1) * w, h, paint);
		}
		if (animating) postInvalidateDelayed(80);
	}
}
