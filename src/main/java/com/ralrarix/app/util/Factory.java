/*
 * Builds RelativeLayout.LayoutParams whose size and top-left margins pass through Axis scaling.
 * The WRAP_CONTENT and MATCH_PARENT size flags are kept as they are.
 */
package com.ralrarix.app.util;

import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * 动态创建LayoutParams
 * 
 */
public class Factory {
	/**
	 * Shortcut that calls the full version with both begin offsets set to 0.
	 */
	public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left, int top, int width, int height) {
		return createRelativeLayoutParams(left, top, width, height, 0, 0);
	}

	public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left, int top, int width, int height, float begin_x, float begin_y) {
		int mleft = Axis.scaleX(left, begin_x);
		int mtop = Axis.scaleY(top, begin_y);
		// WRAP_CONTENT (-2) and MATCH_PARENT (-1) are flags rather than pixel sizes, so scaling
		// them would produce a wrong size. Any other width goes through Axis.scaleX, and height is
		// handled the same way with scaleY.
		width = width == LayoutParams.WRAP_CONTENT ? LayoutParams.WRAP_CONTENT : width == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT
				: Axis.scaleX(width, begin_x);
		height = height == LayoutParams.WRAP_CONTENT ? LayoutParams.WRAP_CONTENT : height == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT
				: Axis.scaleY(height, begin_y);
		LayoutParams param = new RelativeLayout.LayoutParams(width, height);
		// Only the left and top margins place the view; the right and bottom margins stay 0.
		param.setMargins(mleft, mtop, 0, 0);

		return param;
	}
	
}
