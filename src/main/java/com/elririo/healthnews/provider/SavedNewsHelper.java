/*
 * Toggles whether a news item is flagged or a favorite, keeping the database, the LatestNews
 * object, the alert news cache and a confirmation Toast in step. Setting a mark records it and
 * calls saveNews. Clearing a mark calls deleteNews unless the other mark still holds, so an item
 * stays stored while it is either flagged or a favorite. Both methods use HEALTH_NEWS_LASTEST_TYPE
 * as the news type and return the same object they received, now changed.
 */
package com.elririo.healthnews.provider;

import android.widget.Toast;

import com.elririo.common.news.model.HealthNewsFeedsEnumerator;
import com.elririo.common.news.model.LatestNews;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

public class SavedNewsHelper {

	public static LatestNews selectNewsFlaggedOption(HealthNewsApplicationContext applicationContext, LatestNews news, boolean savedNewsList){
		if(news.isFlagged()){
			applicationContext.getHealthNewsDatabase().maskNewAsFlagged(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE,false);
			// The favorite mark is read on the object before anything changes it, so a news item
			// that is still a favorite keeps its stored copy.
			if(!news.isFavorite()){
				applicationContext.getHealthNewsDatabase().deleteNews(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE);
			}
			news.setFlagged(false);
			Toast.makeText(applicationContext, com.elririo.healthnews.R.string.msg_menu_remove_from_flagged_news, Toast.LENGTH_LONG).show();
		}else{
			applicationContext.getHealthNewsDatabase().maskNewAsFlagged(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE,true);
			applicationContext.getHealthNewsDatabase().saveNews(news, HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE);
			news.setFlagged(true);
			Toast.makeText(applicationContext, com.elririo.healthnews.R.string.msg_menu_add_to_flagged_news, Toast.LENGTH_LONG).show();
		}
		
		// The cache receives the already updated object, so it holds the new flagged state.
		applicationContext.getAlertNewsCache().updateLatestNews(news);
		
		return news;
	}
	
	public static LatestNews selectNewsFavoriteOption(HealthNewsApplicationContext applicationContext, LatestNews news, boolean savedNewsList){
		if(news.isFavorite()){
			applicationContext.getHealthNewsDatabase().maskNewAsFavorite(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE,false);
			// Mirrors the flagged case: deleteNews runs only when the news is not flagged either.
			if(!news.isFlagged()){
				applicationContext.getHealthNewsDatabase().deleteNews(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE);
			}
			news.setFavorite(false);
			Toast.makeText(applicationContext, com.elririo.healthnews.R.string.msg_menu_remove_from_favorites, Toast.LENGTH_LONG).show();
		}else{
			applicationContext.getHealthNewsDatabase().maskNewAsFavorite(news.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE,true);
			applicationContext.getHealthNewsDatabase().saveNews(news, HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE);
			news.setFavorite(true);
			Toast.makeText(applicationContext, com.elririo.healthnews.R.string.msg_menu_add_to_favorites, Toast.LENGTH_LONG).show();
		}

		applicationContext.getAlertNewsCache().updateLatestNews(news);
		
		return news;
	}
	
}
