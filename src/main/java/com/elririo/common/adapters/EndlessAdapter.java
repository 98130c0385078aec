package com.elririo.common.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.elririo.common.news.adapters.AlertNewsAdapter;

/**
 * Wraps a list adapter and shows a pending row after its rows. When the pending row is shown,
 * cacheInBackground runs off the main thread, then appendCachedData on the main thread; the pending
 * row goes once cacheInBackground returns false or cancel is called.
 */
public abstract class EndlessAdapter extends BaseAdapter implements AlertNewsAdapter {

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private boolean keepOnAppending = true;
	private AppendTask appendTask;

	/**
	 * Fetches more items off the main thread.
	 *
	 * @return whether more items may follow.
	 */
	protected abstract boolean cacheInBackground();

	/**
	 * Adds what cacheInBackground fetched to the wrapped adapter, on the main thread.
	 */
	protected abstract void appendCachedData();

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public void cancel() {
		keepOnAppending = false;
		if (appendTask != null)
			appendTask.cancel(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	private boolean isPendingRow(int position) {
		return position >= wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPendingRow(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPendingRow(position))
			return wrapped.getView(position, convertView, parent);
		if (appendTask == null) {
			appendTask = new AppendTask();
			appendTask.execute();
		}
		return LayoutInflater.from(context).inflate(pendingResource, parent, false);
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return cacheInBackground();
		}

		@Override
		protected void onPostExecute(Boolean more) {
			appendTask = null;
			keepOnAppending = more;
			appendCachedData();
			notifyDataSetChanged();
		}
	}
}
