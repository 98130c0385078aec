/*
 * Three feed kinds, each carrying a one-letter code string that code() returns.
 */
package com.elririo.common.news.model;

public enum HealthNewsFeedsEnumerator{
	HEALTH_NEWS_INFARMED_TYPE("I"),
	HEALTH_NEWS_LASTEST_TYPE("L"),
	HEALTH_NEWS_MAGAZINE_TYPE("M");
	
	private final String id;

    private HealthNewsFeedsEnumerator(String id) {
        this.id = id;
    }
    
    public String code() {
        return id;
    }
    
}
