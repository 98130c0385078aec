/*
 * A list of LatestNews items with id lookup, previous and next navigation, and bulk marking of
 * read, favourite and flagged states from id lists.
 */
package com.elririo.common.news.model;

import java.util.ArrayList;
import java.util.List;

public class LatestNewsList extends ArrayList<LatestNews> {

	private static final long serialVersionUID = 4837972625803627592L;

	public LatestNewsList(){
		super();
	}
	
	
	public void markNewsAsRead(List<Long> ids) {
		for(LatestNews latestNews : this){
			if(ids.contains(latestNews.getId()))
				latestNews.setUnread(false);
		}
		
	}


	/**
	 * Ids in unreadIds are set to read, not unread. The three checks are independent, so one item
	 * may get all three marks, and marks are only added here, never removed.
	 */
	public void markNews(List<Long> unreadIds, List<Long> favoriteIds,
			List<Long> flaggeIds) {
		for(LatestNews latestNews : this){
			if(unreadIds.contains(latestNews.getId()))
				latestNews.setUnread(false);
			if(favoriteIds.contains(latestNews.getId()))
				latestNews.setFavorite(true);
			if(flaggeIds.contains(latestNews.getId()))
				latestNews.setFlagged(true);
		}
		
	}
	
	public LatestNews getById(long id){
		for(LatestNews latestNews : this){
			if(latestNews.getId() == id){
				return latestNews;
			}
		}
		return null;
	}

	/**
	 * Navigation works as in InfarmedList: the result is null when the id is absent, or when it is
	 * first (previous) or last (next).
	 */
	public LatestNews getNextNews(long id) {
		boolean found = false;
		for(LatestNews latestNews : this){
			if(found)
				return latestNews;
			else if(latestNews.getId() == id)
				found = true;
		}
		return null;
	}


	public LatestNews getPreviousNews(long id) {
		LatestNews prev = null;
		for(LatestNews latestNews : this){
			if(latestNews.getId() == id)
				return prev;
			prev = latestNews;
		}
		return null;
	}
}
