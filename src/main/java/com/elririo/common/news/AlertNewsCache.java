/*
 * In-memory store for lists that screens share through the application object. The latest-news
 * list starts empty; the health-area and Infarmed lists stay null until set. Id lookups and
 * previous/next navigation are delegated to LatestNewsList.
 */
package com.elririo.common.news;

import com.elririo.common.news.model.HealthArea;
import com.elririo.common.news.model.InfarmedList;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;

import java.util.List;

public class AlertNewsCache {

	private LatestNewsList latestNewsList = null;
	private List<HealthArea> healthAreasList = null;
	private InfarmedList infarmedList = null;
	
	public AlertNewsCache() {
		latestNewsList = new LatestNewsList();
	}

	public void clearLatestNewsList() {
		// Expects a non-null list: unlike addLatestNewsList, it does not recreate the list after
		// setLatestNewsList(null).
		latestNewsList.clear();
	}
	
	public boolean hasLatestNews() {
		return (latestNewsList != null && latestNewsList.size() > 0);
	}
	
	public LatestNewsList getLatestNewsList() {
		return latestNewsList;
	}

	public void setLatestNewsList(LatestNewsList latestNewsList) {
		this.latestNewsList = latestNewsList;
	}

	public void addLatestNewsList(LatestNewsList list) {
		if(latestNewsList == null){
			latestNewsList = new LatestNewsList();
		}	
		latestNewsList.addAll(list);
	}
	
	public LatestNews getLatestNewsByID(long id) {
		return latestNewsList.getById(id);
	}
	
	public void updateLatestNews(LatestNews latestNews) {
		// Finds the match through LatestNews equality; when none is found (pos -1) the list is
		// left unchanged, so this never adds an item.
		int pos = latestNewsList.indexOf(latestNews);
		if(pos > -1) latestNewsList.set(pos, latestNews);
	}

	public LatestNews getPreviousNewsByCurrentNewsId(long currentId) {
		return latestNewsList.getPreviousNews(currentId);		
	}
	
	public LatestNews getNextNewsByCurrentNewsId(long currentId) {
		return latestNewsList.getNextNews(currentId);		
	}

	public void setHealthAreasList(List<HealthArea> healthAreasList) {
		this.healthAreasList = healthAreasList;
	}

	public List<HealthArea> getHealthAreasList() {
		return healthAreasList;
	}
	
//INFARMED
	public void clearInfarmedList() {
		// infarmedList is null until setInfarmedList has been called.
		infarmedList.clear();
	}
	
	public InfarmedList getInfarmedList() {
		return infarmedList;
	}

	public void setInfarmedList(InfarmedList infarmedList) {
		this.infarmedList = infarmedList;
	}
	
}
