/*
 * Holds app-wide constants: the package id, web addresses built from a base site address, a store
 * link built from the package id, a locale-dependent disclaimer page path, and the thresholds and
 * key strings used by the app rater.
 */
package com.elririo.healthnews.util;

import java.util.Locale;

public class Constants {

    public static final String APPLICATION_PACKAGE = "com.elririo.healthnews";

    public static final String ALERT_SITE_URL = "https://www.vendor-site.example";
    public static final String ALERT_NEWS_SITE_URL = ALERT_SITE_URL + "/pt/health-portal";

    /**
     * Built from APPLICATION_PACKAGE, so the link follows any change to the package id.
     */
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=" + Constants.APPLICATION_PACKAGE + "&feature=tell.a.friend";

    public static final String INFARMED_SITE_URL = "http://www.infarmed.pt";

    public static final String getDisclamerUrl() {
        return "file:///android_asset/html/" + "disclaimer" + "_" + Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()) + ".html";
    }

    // Days/Launches used in application rater
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 3;

    static final String APP_RATER = "apprater";
    static final String DONT_SHOW_AGAIN = "dontshowagain";
    static final String LAUNCH_COUNT = "launch_count";
    static final String DATE_FIRST_LAUNCH = "date_firstlaunch";
}
