/*
 * Holds a SummarizedCallGraphData with integer coordinates, a clicked flag and a RectF.
 */
package com.belvilio.callrec;

import android.graphics.RectF;

public class PointData {
	public SummarizedCallGraphData scgd;
	int x, y;
	boolean clicked = false;
	RectF rect;
}
