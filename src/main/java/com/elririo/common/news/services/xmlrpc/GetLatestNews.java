/*
 * Calls the service's list and search methods and turns their answers, arrays of structs, into
 * LatestNewsList items. toLatestNewsList and setFields are package-level, so GetFullLatestNews
 * reuses them for a full item and its related news. Each struct's id builds the LatestNews, and
 * setFields copies the rest of its fields by key.
 */
package com.elririo.common.news.services.xmlrpc;

import android.content.Context;

import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Pages of the latest news, newest first, of one health area (0: all) or matching keywords. A page
 * past the last one is empty.
 */
public class GetLatestNews extends XmlRPCDrupalService {

	public static LatestNewsList get(Context ctx, int healthArea, int page, int count) throws HealthNewsServiceError {
		// After the session, the service receives the area, the page and the count, in that order.
		return toLatestNewsList(execute(ctx, "healthnews.getLatestNews", healthArea, page, count));
	}

	public static LatestNewsList search(Context ctx, String keywords, int page, int count) throws HealthNewsServiceError {
		return toLatestNewsList(execute(ctx, "healthnews.searchNews", keywords, page, count));
	}

	static LatestNewsList toLatestNewsList(Object result) {
		LatestNewsList list = new LatestNewsList();
		// An empty array gives an empty list.
		for (Object struct : (Object[]) result) {
			Map<?, ?> fields = (Map<?, ?>) struct;
			LatestNews news = new LatestNews(((Integer) fields.get("id")).longValue());
			setFields(news, fields);
			list.add(news);
		}
		return list;
	}

	/**
	 * Copies the fields the answer holds; those it leaves out stay null.
	 */
	static void setFields(LatestNews news, Map<?, ?> fields) {
		news.setTitle((String) fields.get("title"));
		news.setSubtitle((String) fields.get("subtitle"));
		news.setTeaser((String) fields.get("teaser"));
		news.setBody((String) fields.get("body"));
		// XML-RPC dateTime values arrive as java.util.Date, which this cast expects.
		news.setDate((Date) fields.get("date"));
		news.setLink((String) fields.get("link"));
		news.setImageUrl((String) fields.get("image"));
		news.setThumbImageUrl((String) fields.get("thumbnail"));
		// Specialties are set only when the answer has them; otherwise the item keeps the list it
		// had, which is empty for a new item.
		if (fields.get("specialties") != null) {
			List<String> specialties = new ArrayList<String>();
			for (Object specialty : (Object[]) fields.get("specialties"))
				specialties.add((String) specialty);
			news.setSpecialties(specialties);
		}
	}
}
