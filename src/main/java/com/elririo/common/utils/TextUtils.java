package com.elririo.common.utils;

import java.util.StringTokenizer;

/**
 * Static class for managing text
 */
public class TextUtils {

	/**
	 * Capitalize each word using StringTokenizer and a space delimiter.
	 * <br>ie. CAPITALIZE-THIS 2c : will capitalize 2c
	 */
	public static String capitalizeFirstLettersTokenizer(String text) {
		// Spaces come back as tokens, so spacing is kept, e.g. "a  b" gives "A  B". Tokens are
		// never empty, so charAt(0) cannot fail.
		StringTokenizer tokenizer = new StringTokenizer(text, " ", true);
		StringBuilder builder = new StringBuilder();
		while(tokenizer.hasMoreTokens()) {
			String tok = tokenizer.nextToken();
			builder.append(String.format("%s%s", Character.toUpperCase(tok.charAt(0)), tok.substring(1)));
		}
		return builder.toString();
	}
}
