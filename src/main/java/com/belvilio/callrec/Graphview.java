/*
 * Draws a week of call counts as a line chart of points that can be tapped. loadData starts
 * CallGraphDataAsyncTask, and its callback onDataFetchComplete replaces the points and asks for a
 * redraw. placePoints recomputes every position from the current view size at each draw and each
 * tap, so the points always match the size the view has now. A tap marks the point whose column
 * was hit and passes that day's data to the registered PointClickInterface.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The calls of one week, a point per day with its number of calls. A tapped point is reported
 * through PointClickInterface.
 */
public class Graphview extends View implements CallGraphDataAsyncTask.CallGraphDataCallback {

	public interface PointClickInterface {
		void onPointClick(SummarizedCallGraphData data);
	}

	/**
	 * Kept in the order the task delivered the days, because onDraw joins each point to the one
	 * before it with a line.
	 */
	final ArrayList<PointData> points = new ArrayList<PointData>();
	private PointClickInterface mCallback;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Graphview(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2 * density);
		pointPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void loadData(int weekOffset) {
		new CallGraphDataAsyncTask(this, weekOffset).execute();
	}

	public void setCallback(PointClickInterface callback) {
		mCallback = callback;
	}

	@Override
	public void onDataFetchComplete(ArrayList<SummarizedCallGraphData> graphDatum) {
		// Cleared even when graphDatum is null, so a failed fetch leaves an empty chart instead of
		// the previous week.
		points.clear();
		if (graphDatum != null) {
			for (SummarizedCallGraphData d : graphDatum) {
				PointData p = new PointData();
				p.scgd = d;
				points.add(p);
			}
		}
		requestLayout();
		invalidate();
	}

	/** Places the points: x evenly over the width, y by the day's share of the week's busiest day. */
	private void placePoints() {
		// Starts at 1 so a week with no calls never divides by zero; every point then sits on the
		// bottom line.
		int max = 1;
		for (PointData p : points) {
			max = Math.max(max, p.scgd.callNum);
		}
		float text = textPaint.getTextSize();
		// A margin of two text heights at the top and the bottom leaves room for the count above
		// each point and the day name below it.
		float top = text * 2, bottom = getHeight() - text * 2;
		// With no points the width is divided by 1, not by 0.
		float step = getWidth() / (float) Math.max(points.size(), 1);
		for (int i = 0; i < points.size(); i++) {
			PointData p = points.get(i);
			p.x = (int) (step * i + step / 2);
			// For example, with top 40, bottom 200, a busiest day of 6 calls and 3 calls on this
			// day, y = 200 - 160 * 3 / 6 = 120, halfway up.
			p.y = (int) (bottom - (bottom - top) * p.scgd.callNum / max);
			// The hit area is the point's whole column at full height, so a tap anywhere in that
			// column selects the point.
			p.rect = new RectF(p.x - step / 2, 0, p.x + step / 2, getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		placePoints();
		float radius = textPaint.getTextSize() / 2;
		for (int i = 0; i < points.size(); i++) {
			PointData p = points.get(i);
			if (i > 0) {
				PointData prev = points.get(i - 1);
				canvas.drawLine(prev.x, prev.y, p.x, p.y, linePaint);
			}
			canvas.drawCircle(p.x, p.y, p.clicked || p.scgd.isToday ? radius * 1.5f : radius, pointPaint);
			canvas.drawText(String.valueOf(p.scgd.callNum), p.x, p.y - radius * 2, textPaint);
			canvas.drawText(DateFormat.format("EEE", p.scgd.date).toString(), p.x, getHeight() - radius, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every other action, including ACTION_DOWN, is also consumed, because Android only sends
		// the later ACTION_UP of a gesture to a view that took its DOWN.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		// This sets each rect here, so a tap that comes before the first draw still finds them.
		placePoints();
		for (PointData p : points) {
			// Every point's flag is set again, so the previous selection is cleared and a tap
			// outside all columns leaves none marked.
			p.clicked = p.rect.contains(event.getX(), event.getY());
			if (p.clicked && mCallback != null) {
				mCallback.onPointClick(p.scgd);
			}
		}
		invalidate();
		return true;
	}
}
