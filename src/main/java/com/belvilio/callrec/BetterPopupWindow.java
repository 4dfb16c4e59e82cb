package com.belvilio.callrec;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A help popup shown beside its anchor view; a touch outside closes it.
 */
public class BetterPopupWindow {
	private final View anchor;
	private final PopupWindow window;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	public void setContentView(View content) {
		window.setContentView(content);
	}

	/**
	 * Shows the popup to the right of the anchor, aligned by gravity, moved down by offset pixels.
	 */
	public void showLikeQuickActionRight(int gravity, int offset) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		window.showAtLocation(anchor, android.view.Gravity.LEFT | gravity,
				location[0] + anchor.getWidth(), offset);
	}
}
