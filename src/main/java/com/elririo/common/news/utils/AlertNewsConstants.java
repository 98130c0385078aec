/*
 * Shared constants for the news code: a log tag, the name and two keys of a generic preferences
 * store, and a default load limit of 15.
 */
package com.elririo.common.news.utils;

public class AlertNewsConstants {
    public static final String LOG_TAG = "AlertNewsCommon";
    public static final String HEALTH_AREAS_GENERIC_PREFERENCS = "HealthAreasGenericPrefs";
    public static final String HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG = "SESSION_ID";
    public static final String HEALTH_AREAS_GENERIC_PREFERENCS_SEARCH_KEYWORDS_KEY_TAG = "SEARCH_KEYWORDS";

    public final static int GET_DEFAULT_LOAD_LIMIT = 15;
}
