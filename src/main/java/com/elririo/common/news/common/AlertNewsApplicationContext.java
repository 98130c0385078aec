/*
 * Application object that owns the AlertNewsCache, which activities and fragments reach by casting
 * getApplicationContext() to this class. It also reads and writes the large-font flag under the
 * key "fontSizeLarge" in the default shared preferences. Detail screens read that flag when they
 * are created.
 */
package com.elririo.common.news.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elririo.common.BaseApplicationContext;
import com.elririo.common.news.AlertNewsCache;

public class AlertNewsApplicationContext extends BaseApplicationContext{
	
	/**
	 * The feeds' addresses; the system properties healthnews.infarmed.news.url and
	 * healthnews.infarmed.alerts.url point them elsewhere.
	 */
	public static final String INFARMED_NEWS_FEED_URL = System.getProperty("healthnews.infarmed.news.url", "https://www.infarmed.pt/web/infarmed/rss-noticias/-/asset_publisher/zQws9cSRmjar/rss");
	public static final String INFARMED_ALERT_FEED_URL = System.getProperty("healthnews.infarmed.alerts.url", "https://www.infarmed.pt/web/infarmed/rss-alertas/-/asset_publisher/grlvtkM7UJK8/rss");
	
	private AlertNewsCache alertNewsCache;
	
	public AlertNewsApplicationContext() {
		alertNewsCache = new AlertNewsCache();
	}
	
	public AlertNewsCache getAlertNewsCache() {
		return alertNewsCache;
	}

	public void setAlertNewsCache(AlertNewsCache alertNewsCache) {
		this.alertNewsCache = alertNewsCache;
	}
	
	public boolean isFontSizeLarge(){
		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		 // A key that was never written reads as false, so normal size is the default.
		 return pref.getBoolean("fontSizeLarge", false);
	}
	
	public void changeFontSize(boolean larger){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("fontSizeLarge", larger);
        // commit writes synchronously on the calling thread.
        editor.commit();
	}
}
