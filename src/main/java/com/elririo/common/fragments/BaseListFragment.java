package com.elririo.common.fragments;

import android.support.v4.app.ListFragment;

/**
 * Base of the list screens built on the common code.
 */
public abstract class BaseListFragment extends ListFragment {
}
