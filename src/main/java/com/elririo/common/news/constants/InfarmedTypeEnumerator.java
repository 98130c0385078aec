/*
 * Ties each feed kind to the address it is read from. The three alert kinds share one alert feed
 * URL and differ only as constants.
 */
package com.elririo.common.news.constants;

import com.elririo.common.news.common.AlertNewsApplicationContext;

public enum InfarmedTypeEnumerator {
	NEWS(AlertNewsApplicationContext.INFARMED_NEWS_FEED_URL),
	ALERTS_ALL(AlertNewsApplicationContext.INFARMED_ALERT_FEED_URL),
	ALERTS_SECURITY(AlertNewsApplicationContext.INFARMED_ALERT_FEED_URL),
	ALERTS_QUALITY(AlertNewsApplicationContext.INFARMED_ALERT_FEED_URL);
	
	private String feedUrl;

	InfarmedTypeEnumerator(String url) {
		this.feedUrl = url;
	}

	public String getFeedUrl() {
		return feedUrl;
	}
}
