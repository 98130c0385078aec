/*
 * Holds the table and column name strings of the SQLite schema, with one nested class per table,
 * so the schema builder and other code refer to the same names.
 */
package com.elririo.healthnews.provider;

public final class Tables {

	// Database table's names
	public static final String HEALTH_NEWS_TABLE_NAME = "health_news_table";
	public static final String HEALTH_NEWS_DATA_TABLE_NAME = "health_news_data_table";

	/**
	 * The private constructor keeps Tables from being instantiated.
	 */
	private Tables() {
	}

	public final class HealthNewsColumns {
		/**
		 * The same "id" and "type" names appear in HealthNewsDataColumns; in the schema builder,
		 * id and type together form this table's primary key.
		 */
		public static final String HEALTH_NEWS_ROW_ID = "id";
		public static final String HEALTH_NEWS_ROW_NEWS_TYPE = "type";
		public static final String HEALTH_NEWS_ROW_READ = "read";
		public static final String HEALTH_NEWS_ROW_FAVORITE = "favorite";
		public static final String HEALTH_NEWS_ROW_FLAGGED = "flagged";
	}

	public final class HealthNewsDataColumns {
		public static final String HEALTH_NEWS_DATA_ROW_ID = "id";
		/**
		 * news_id and type hold the id and type of a health_news_table row, matching that table's
		 * composite key through the FOREIGN KEY built by HealthNewsDatabaseBuilder.
		 */
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_ID = "news_id";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_TYPE = "type";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_TITLE = "title";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_SUBTITLE = "subtitle";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_TEASER = "teaser";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_DATE = "date";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_SPECIALTIES = "specialties";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_BODY = "body";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_LINK = "link";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_IMAGE = "image";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_IMAGE_URL = "image_url";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_THUMB_IMAGE = "thumb_image";
		public static final String HEALTH_NEWS_DATA_ROW_NEWS_THUMB_IMAGE_URL = "thumb_image_url";
	}

}
