package com.elririo.common.news.services.xmlrpc;

import android.content.Context;

import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.services.ServiceResultEnum;

import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Fills a news item in full, with its related news: up to sameAreaCount of its health area and up
 * to sameSpecialtyCount sharing a specialty.
 */
public class GetFullLatestNews extends XmlRPCDrupalService {

	/**
	 * Fault code of the service for a news item it does not hold.
	 */
	private static final int NEWS_NOT_FOUND_FAULT = 404;

	public static ServiceResultEnum fill(Context ctx, LatestNews news, int sameAreaCount, int sameSpecialtyCount) throws HealthNewsServiceError {
		Map<?, ?> fields;
		try {
			fields = (Map<?, ?>) execute(ctx, "healthnews.getNews", (int) news.getId(), sameAreaCount, sameSpecialtyCount);
		} catch (HealthNewsServiceError e) {
			if (e.getCause() instanceof XmlRpcException && ((XmlRpcException) e.getCause()).code == NEWS_NOT_FOUND_FAULT)
				return ServiceResultEnum.NO_RESULT;
			throw e;
		}
		GetLatestNews.setFields(news, fields);
		news.setRelatedNews(GetLatestNews.toLatestNewsList(fields.get("related")));
		news.setFullyLoaded(true);
		return ServiceResultEnum.OK;
	}
}
