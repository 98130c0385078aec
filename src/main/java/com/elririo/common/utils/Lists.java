package com.elririo.common.utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static helpers to build lists.
 */
public class Lists {

	/**
	 * A new modifiable ArrayList holding the given elements, in their order.
	 */
	@SafeVarargs
	public static <E> ArrayList<E> newArrayList(E... elements) {
		ArrayList<E> list = new ArrayList<E>(elements.length);
		Collections.addAll(list, elements);
		return list;
	}
}
