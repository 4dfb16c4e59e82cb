// Stand-in for co.mobiwise.library.MusicPlayerView (not on Maven Central): a round player disc
// showing the elapsed time, with a hand that goes round once a minute; green while playing.
package co.mobiwise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicPlayerView extends View {
	private int progress;
	private boolean playing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MusicPlayerView(Context context) {
		super(context);
	}

	public MusicPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		playing = true;
		invalidate();
	}

	public void stop() {
		playing = false;
		invalidate();
	}

	// seconds played
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(playing ? Color.rgb(0x00, 0x96, 0x88) : Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 20);
		double a = Math.toRadians(progress % 60 * 6 - 90);
		canvas.drawLine(cx, cy, cx + 0.9f * r * (float) Math.cos(a), cy + 0.9f * r * (float) Math.sin(a), paint);
		paint.setTextSize(r / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%d:%02d", progress / 60, progress % 60), cx, cy + r / 2, paint);
	}
}
