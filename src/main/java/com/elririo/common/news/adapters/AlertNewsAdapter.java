/*
 * Contract for list adapters that also expose a cancel operation.
 */
package com.elririo.common.news.adapters;

import android.widget.ListAdapter;

public interface AlertNewsAdapter extends ListAdapter{
	void cancel();
}
