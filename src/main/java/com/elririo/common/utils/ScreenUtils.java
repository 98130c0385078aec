package com.elririo.common.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Static class for screen measures.
 */
public class ScreenUtils {

	/**
	 * Turns a size in density-independent pixels into pixels for the given display.
	 */
	public static float getPixelsFromDp(float dp, DisplayMetrics metrics) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
}
