package com.elririo.common.utils;

import java.util.HashMap;

/**
 * Static helpers to build maps.
 */
public class Maps {

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
