package com.elririo.common.utils;

import android.text.Html;
import android.text.Spanned;

/**
 * Static class for managing text
 */
@SuppressWarnings("deprecation")
public class Utils {
	/**
	 * The line separator of the running platform.
	 */
	public static String newline = System.getProperty("line.separator");
	
	/**
	 * Returns a styled text for supplied HTML text.
	 * 
	 * @param text Text to be rendered in html.
	 * @return empty styled text if text is null.
	 */
	public static Spanned fromHtml(String text) {
		// A null input becomes empty, so callers always get a Spanned back.
		if (text == null) {
			text = "";
		}
		return Html.fromHtml(text);
	}

}
