/*
 * Sets up app-wide state when the process starts. It installs a fresh news cache, opens the local
 * database, creates an image loader and chooses a font-size mode from the screen size class.
 * Activities and fragments cast the application context to reach these objects;
 * InfarmedDetailFragment, for example, reads its items from the cache installed here. The class
 * also reports network availability and groups the analytics view paths.
 */
package com.elririo.healthnews.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.elririo.common.image.ImageLoader;
import com.elririo.common.news.AlertNewsCache;
import com.elririo.common.news.common.AlertNewsApplicationContext;
import com.elririo.healthnews.R;
import com.elririo.healthnews.provider.HealthNewsDatabase;

public class HealthNewsApplicationContext extends AlertNewsApplicationContext {
    private HealthNewsDatabase mHealthNewsDatabase = null;

    public static final int GET_DEFAULT_LOAD_LIMIT = 15;
    public static final String LOG_TAG = "AlertHealthNews";

    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        // The cache is installed before anything else reads it. InfarmedDetailFragment looks items
        // up in this cache's Infarmed list and shows its error state when the cache or the list is
        // null.
        this.setAlertNewsCache(new AlertNewsCache());

        // The database and image loader are each created once here and handed out unchanged by the
        // getters below, so a getter called before onCreate returns null.
        mHealthNewsDatabase = new HealthNewsDatabase(this);
        mImageLoader = new ImageLoader(this, R.drawable.alert_img_xsmall);

        PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("settings_anonymous", true);

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(
                        new SharedPreferences.OnSharedPreferenceChangeListener() {
                            @Override
                            public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                                  String key) {
                                if (key.equals("settings_anonymous")) {
                                    prefs.getBoolean("settings_anonymous", true);
                                }
                            }
                        });


        // The mask isolates the size bits of screenLayout, and only an exact match with LARGE
        // takes the true branch. A small, normal or extra-large screen compares unequal and calls
        // changeFontSize(false).
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            this.changeFontSize(false);
        } else {
            this.changeFontSize(true);
        }

    }

    @Override
    public boolean isNetworkAvailable() {
        // Any non-null active network record counts as available; the record's connected state is
        // not consulted.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public HealthNewsDatabase getHealthNewsDatabase() {
        return mHealthNewsDatabase;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * These are analytics view paths grouped by screen. The health-news entries are built from the
     * HEALTH_NEWS_LIST prefix, so HEALTH_NEWS_LIST_SEARCH is "home/health_news/search".
     */
    public static class GoogleAnalyticsViews {
        public static final String API_KEY = "UA-XXXXXXXX-X";

        public static final String HEALTH_NEWS_LIST = "home/health_news";
        public static final String HEALTH_NEWS_LIST_HEALTH_AREA = HEALTH_NEWS_LIST + "/health_area";
        public static final String HEALTH_NEWS_LIST_SEARCH = HEALTH_NEWS_LIST + "/search";
        public static final String HEALTH_NEWS_DETAIL = HEALTH_NEWS_LIST + "/detail";
        public static final String HEALTH_NEWS_SHARE = HEALTH_NEWS_LIST + "/share";
        public static final String FAVORITE_NEWS = "home/favorite";
        public static final String FLAGGED_NEWS = "home/flagged";

        public static final String INFARMED_NEWS_LIST = "home/infarmed/news";
        public static final String INFARMED_NEWS_DETAIL = "home/infarmed/news/detail";
        public static final String INFARMED_ALERTS_LIST = "home/infarmed/alerts";
        public static final String INFARMED_ALERTS_DETAIL = "home/infarmed/alerts/detail";
        public static final String INFARMED_DETAIL = "home/infarmed/detail";
        public static final String INFARMED_SHARE = "home/infarmed/share";

        public static final String BASE_NEWS_LIST = "home/base_news";
        public static final String BASE_NEWS_CHANGEFONTSIZE = "home/base_news/change_font_size";

        public static final String HEALTH_AREAS_LIST = "home/health_areas";

        public static final String FEEDBACK = "home/feedback";
        public static final String ABOUT_TERMS = "home/about/terms";
        public static final String ABOUT_VERSION = "home/about/version";
        public static final String ABOUT_SOURCE = "home/about/source";
        public static final String ABOUT = "home/about";
    }
}
