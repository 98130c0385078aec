package com.elririo.common;

import android.app.Application;

/**
 * Application base of the apps built on the common code.
 */
public class BaseApplicationContext extends Application {

	/**
	 * Whether the device has a network to reach the services with. Assumed here; an app that can
	 * tell overrides it.
	 */
	public boolean isNetworkAvailable() {
		return true;
	}
}
