// Stand-in for info.abdolahi.CircularMusicProgressBar (not on Maven Central): an ImageView with a
// ring drawn round its image.
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularMusicProgressBar extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularMusicProgressBar(Context context) {
		this(context, null);
	}

	/**
	 * The attributes reach only ImageView; the library's own border colour, border width and
	 * progress attributes are ignored, so the ring is always full.
	 */
	public CircularMusicProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0x00, 0x96, 0x88));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(stroke);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke, paint);
	}
}
