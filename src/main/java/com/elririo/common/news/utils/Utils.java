/*
 * Turns possibly-null HTML into Spanned text, optionally resolving images through a
 * UrlImageParser, and renders a past Date as a short relative label built from plural resources.
 */
package com.elririo.common.news.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.elririo.healthnews.R;

import java.text.DateFormat;
import java.util.Date;

public class Utils {

    public static String newline = System.getProperty("line.separator");
    
    //***********************************
    // HTML
    //***********************************
    public static Spanned fromHtml(String source) {
        // A null source is treated as an empty string, so callers get an empty Spanned instead of
        // a failure.
        return Html.fromHtml(source != null ? source : "");
    }

    public static Spanned fromHtmlWithParser(String source, UrlImageParser imgParser) {
        return Html.fromHtml(source != null ? source : "", imgParser, null);
    }

    public static String getDateAsString(Context ctx, Date d) {
        Resources r = ctx.getResources();

        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        Date now = new Date();
        long nowMs = now.getTime();
        long dMs = d.getTime();
        long diff = nowMs - dMs;

        // Minutes and hours are remainders within the next larger unit: a gap of 26 h 5 min gives
        // diffDays 1, diffHours 2 and diffMinutes 5, so the day branch is used.
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        // The 365L literal keeps the product in long; a year is 31,536,000,000 ms, which would
        // overflow an int.
        long diffYears = diff / (365L * 24 * 60 * 60 * 1000);

        if (diffYears > 0) {
            return dateFormatter.format(d);
        }

        // Exactly one day returns the plural text with no count, 2 to 14 days get the count as a
        // prefix, and 15 or more days fall back to the short date format.
        if (diffDays > 0) {
            if (diffDays == 1) {
                return r.getQuantityString(R.plurals.lbl_days, (int) diffDays);
            } else if (diffDays < 15) {
                return diffDays + " " + r.getQuantityString(R.plurals.lbl_days, (int) diffDays);
            } else {
                return dateFormatter.format(d);
            }
        }

        if (diffHours > 0) {
            return diffHours + " " + r.getQuantityString(R.plurals.lbl_hours, (int) diffHours);
        }

        // Gaps under one minute are shown as one minute rather than zero.
        if (diffMinutes == 0) {
            diffMinutes = 1;
        }
        return diffMinutes + " " + r.getQuantityString(R.plurals.lbl_minutes, (int) diffMinutes);
    }
}
