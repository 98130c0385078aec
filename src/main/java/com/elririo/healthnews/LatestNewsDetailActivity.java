/*
 * Supplies the news detail fragment; DetailActivity creates it only on a fresh start and hands it
 * the intent's extras.
 */
package com.elririo.healthnews;

import android.support.v4.app.Fragment;

import com.elririo.healthnews.fragments.LatestNewsDetailFragment;

/**
 * Single-pane screen of one news item.
 */
public class LatestNewsDetailActivity extends DetailActivity {

    @Override
    protected Fragment createDetailFragment() {
        return new LatestNewsDetailFragment();
    }
}
