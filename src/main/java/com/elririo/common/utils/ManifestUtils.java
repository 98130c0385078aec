/*
 * Reads an installed package's metadata from the PackageManager by package name, returning an
 * empty string when the package is not found.
 */
package com.elririo.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Static class for getting meta information from Manifest
 */
public class ManifestUtils {

	/**
	 * Returns versionName, for example "1.2", not the integer versionCode.
	 */
	public static String getVersionCode(Context context, String classpath) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(classpath, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (packageInfo != null) ? packageInfo.versionName : "";
	}

	/**
	 * Returns packageName, which equals the argument on success, not a display label.
	 */
	public static String getApplicationName(Context context, String classpath) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(classpath, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (packageInfo != null) ? packageInfo.packageName : "";
	}
}
