/*
 * Converts dp to pixels, reads the screen size and orientation, and scales one side of a video by
 * a 16:9 or 9:16 ratio.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

	/** A 16:9 (wide) video: the other side is 9/16 of the given one. */
	public static final int RATIO_TYPE_16_9 = 1;
	/** The given side is the 9 of 9:16: the other is 16/9 of it. */
	public static final int RATIO_TYPE_9_16 = 2;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
		// which becomes 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getHeightForWidth(int width, int ratio) {
		return scale(width, ratio);
	}

	public static int getWidthFromHeight(int height, int ratio) {
		return scale(height, ratio);
	}

	private static int scale(int side, int ratio) {
		// Multiplying before dividing keeps precision: side 1080 gives 1920 with RATIO_TYPE_9_16
		// and 607 with any other ratio.
		return ratio == RATIO_TYPE_9_16 ? side * 16 / 9 : side * 9 / 16;
	}
}
