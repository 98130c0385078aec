/*
 * Supplies the Infarmed detail fragment; DetailActivity creates it only on a fresh start and hands
 * it the intent's extras.
 */
package com.elririo.healthnews;

import android.support.v4.app.Fragment;

import com.elririo.healthnews.fragments.InfarmedDetailFragment;

/**
 * Single-pane screen of one Infarmed item.
 */
public class InfarmedDetailActivity extends DetailActivity {

    @Override
    protected Fragment createDetailFragment() {
        return new InfarmedDetailFragment();
    }
}
