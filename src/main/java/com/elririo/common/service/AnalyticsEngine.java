/*
 * Declares an analytics backend: lifecycle calls, a tracker of generic type, event reporting and a
 * logging switch.
 */
package com.elririo.common.service;

import java.util.Map;

public interface AnalyticsEngine<T> {
	
	public void init();
	public void start();
	public void destroy();
	public T getTracker();
	public void onEvent(String ec, Map<String, String> params);
	public void setLogEnabled(boolean enable);
	
}
