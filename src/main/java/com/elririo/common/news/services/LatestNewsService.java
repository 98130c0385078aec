/*
 * Thin static wrappers over the remote calls. One overload pages news by health area and the other
 * by search text, while fillLatestNews completes a single item.
 */
package com.elririo.common.news.services;

import android.content.Context;

import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;
import com.elririo.common.news.services.xmlrpc.GetFullLatestNews;
import com.elririo.common.news.services.xmlrpc.GetLatestNews;
import com.elririo.common.news.services.xmlrpc.HealthNewsServiceError;

public class LatestNewsService {
	private static final int MAX_NR_RELATED_NEWS = 4;
	
	public static LatestNewsList getFrontPageNews(Context ctx, int healthArea, int page, int loadCount) throws HealthNewsServiceError{
		return GetLatestNews.get(ctx, healthArea, page, loadCount);
	}
	
	public static ServiceResultEnum fillLatestNews(Context ctx, LatestNews latestNews) throws HealthNewsServiceError{
		// MAX_NR_RELATED_NEWS is passed for both limit arguments of fill.
		return GetFullLatestNews.fill(ctx, latestNews, MAX_NR_RELATED_NEWS, MAX_NR_RELATED_NEWS);
	}
	
	public static LatestNewsList getFrontPageNews(Context ctx, String searchStrig,
			int currentPage, int loadCount) throws HealthNewsServiceError {
		return GetLatestNews.search(ctx, searchStrig, currentPage, loadCount);
	}
}
