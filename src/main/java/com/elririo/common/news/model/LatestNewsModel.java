/*
 * Pages through latest news for a health area, or for a search text when one is given. Every
 * fetched item goes into one growing list, and the newest page goes into another. Callers repeat
 * fetchMore while hasMore is true, the page counter advances only after a non-empty page, and
 * invalidate resets paging to page one.
 */
package com.elririo.common.news.model;

import android.content.Context;

import com.elririo.common.news.AlertNewsCache;
import com.elririo.common.news.services.LatestNewsService;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.common.news.services.xmlrpc.HealthNewsServiceError;
import com.elririo.common.news.utils.AlertNewsConstants;

public class LatestNewsModel {
	
	
	private int currentLoadPage;
	private ServiceResultEnum lastServiceResult;
	private LatestNewsList fetchedList;
	private LatestNewsList lastFechtedlist;
	private Context mAppContext;
	private int healthArea;
	private String searchStrig;
	
	
	public LatestNewsModel(Context ctx, int healthArea, String searchString){
		currentLoadPage = 1;
		lastServiceResult = null;
		lastFechtedlist = null;
		mAppContext = ctx;
		fetchedList = new LatestNewsList();
		this.healthArea = healthArea;
		this.searchStrig = searchString;
	}
	
	
	public ServiceResultEnum getLastServiceResult() {
		return lastServiceResult;
	}

	/**
	 * Only NO_RESULT ends paging. A null result before the first fetch and ERROR both allow
	 * another try.
	 */
	public boolean hasMore() {
		return lastServiceResult == null || lastServiceResult != ServiceResultEnum.NO_RESULT;
	}
	
	public ServiceResultEnum fetchMore(){
		if(!hasMore()){
			lastFechtedlist=null;
			lastServiceResult = ServiceResultEnum.NO_RESULT;
			return lastServiceResult;
		}
		LatestNewsList newsList;
		// Any failure returns ERROR without touching the page counter or the lists, so the next
		// call retries the same page.
		try{
			if(searchStrig == null || searchStrig.length() == 0)
				newsList = LatestNewsService.getFrontPageNews(mAppContext, healthArea, currentLoadPage, AlertNewsConstants.GET_DEFAULT_LOAD_LIMIT);
			else
				newsList = LatestNewsService.getFrontPageNews(mAppContext, searchStrig, currentLoadPage, AlertNewsConstants.GET_DEFAULT_LOAD_LIMIT);
		}catch(HealthNewsServiceError err){
			lastServiceResult = ServiceResultEnum.ERROR;
			return lastServiceResult;
		} catch (Throwable e) {
			lastServiceResult = ServiceResultEnum.ERROR;
			return lastServiceResult;
		}
		// The same list object is reused and cleared on each fetch, so a reference taken from
		// getListOfFetchLatestNewsList shows the next page's contents.
		if(lastFechtedlist == null)
			lastFechtedlist = new LatestNewsList();
		lastFechtedlist.clear();
		
		// An empty or null page sets NO_RESULT, which keeps hasMore false until invalidate.
		if(newsList == null || newsList.size() == 0){
			lastServiceResult = ServiceResultEnum.NO_RESULT;
		}else{
			lastFechtedlist.addAll(newsList);
			lastServiceResult = ServiceResultEnum.OK;
			fetchedList.addAll(newsList);
			currentLoadPage++;
		}
		
		
		return lastServiceResult;
	}
	
	public LatestNewsList getListOfFetchLatestNewsList(){
		return lastFechtedlist;
	}

	public LatestNewsList getFetchedLatestNewsList() {
		return fetchedList;
	}


	public void invalidate(AlertNewsCache newsCache) {
		if(newsCache != null)
			newsCache.clearLatestNewsList();
		currentLoadPage = 1;
		lastServiceResult = null;
		if(fetchedList != null)
			fetchedList.clear();
		if(lastFechtedlist != null)
			lastFechtedlist.clear();
	}
	
	
	

}
