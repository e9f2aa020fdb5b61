/*
 * Multiplies dp by the display density and adds 0.5 before truncating, so 3 dp at density 1.5
 * gives 5.
 */
package com.drarorel.cpad.utils;

import android.content.Context;

/**
 * 视图尺寸工具
 */
public class ViewUtil {

	/** dp转像素，四舍五入 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
