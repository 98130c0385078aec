/*
 * Base news list fragment that pages latest news through LatestNewsModel. initializeList and
 * refreshList build a fresh model from the current health area and search string, empty the shared
 * cache, and start an AlertNewsTask that fetches the first page off the main thread. On success
 * the page goes into the cache and the subclass adapter is wrapped in an endless adapter. That
 * adapter fetches later pages in cacheInBackground and handles them in appendCachedData.
 * refreshList replaces the model, task and adapter held in fields.
 */
package com.elririo.common.news.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.elririo.common.adapters.EndlessAdapter;
import com.elririo.common.news.model.LatestNewsList;
import com.elririo.common.news.model.LatestNewsModel;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.healthnews.R;

public abstract class AlertNewsBaseNewsListFragment extends
		AlertNewsBaseListFragment {

	protected LatestNewsModel mLatestNewsModel;
	protected ListAdapter mListViewAdapter;
	protected AlertNewsEndlessAdapter mListViewEndlessAdapter;
	protected AlertNewsTask mLatestNewsTask;
	
	protected abstract ListAdapter getInitialAdapter();
	protected abstract void onRefreshList();
	protected abstract void onCompleteRefreshing();
	
	public abstract String getSearchString();
	public abstract int getHealthArea();

	@Override
	protected void initializeList() {
		mLatestNewsModel = new LatestNewsModel(getActivity(), getHealthArea(), getSearchString());
		// Emptied before the first fetch so new pages are not appended to old items; the cache is
		// app-wide, so other screens reading it see it empty too.
		mAppContext.getAlertNewsCache().clearLatestNewsList();	
		mLatestNewsTask = new AlertNewsTask();
		mLatestNewsTask.execute();
	}
	
	protected void refreshList() {
		onRefreshList();
		
		if(mLatestNewsTask != null && !mLatestNewsTask.isCancelled()){
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
			// cannot add a stale page after the cache is cleared below.
			mLatestNewsTask.cancel(true);
		}
		// Also stops the endless adapter, whose own fetches otherwise still target the old model.
		if(mListViewEndlessAdapter != null) mListViewEndlessAdapter.cancel();	
		
		mLatestNewsModel = new LatestNewsModel(getActivity(), getHealthArea(), getSearchString());
		mAppContext.getAlertNewsCache().clearLatestNewsList();
		
		mLatestNewsTask = new AlertNewsTask();
		mLatestNewsTask.execute();
	}

	@Override
	public void onStop() {
		if (mLatestNewsTask != null) mLatestNewsTask.cancel(true);
		// When no rows are shown, the no-result state is restored so a cancelled load does not
		// leave the loading view up.
		if (mListViewAdapter == null || mListViewAdapter.getCount() == 0) showNoResultFound();
		super.onStop();
	}
	
	protected class AlertNewsTask extends
			AsyncTask<Void, Void, ServiceResultEnum> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ServiceResultEnum doInBackground(Void... params) {
			try {
				// Runs on a background thread. Any Throwable, runtime errors included, becomes
				// ERROR, so onPostExecute shows the error state.
				return mLatestNewsModel.fetchMore();
			} catch (Throwable e) {
				Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(e));
				return ServiceResultEnum.ERROR;
			}
		}

		@Override
		protected void onPostExecute(ServiceResultEnum sre) {
			try {
				// A null result is handled like ERROR.
				if (sre == null || sre == ServiceResultEnum.ERROR) {
					showErrorProcessingService();
				} else if (sre == ServiceResultEnum.NO_RESULT) {
					showNoResultFound();
				} else {
					showNoScreen();
					// The first page is added to the shared cache and passed to onFetchMoreNews
					// before the adapter is created and set.
					mAppContext.getAlertNewsCache().addLatestNewsList(mLatestNewsModel.getListOfFetchLatestNewsList());
					onFetchMoreNews(mLatestNewsModel.getListOfFetchLatestNewsList());
					setInitialAdapter();
				}
				// Runs after error, empty and success alike, but is skipped if an exception jumps
				// to the catch below.
				onCompleteRefreshing();
			} catch (Throwable e) {
				Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(e));
				showErrorProcessingService();			
			}
		}
		
		private void setInitialAdapter(){
			// Each successful first load builds a new endless adapter around the subclass adapter,
			// with R.layout.loading as the pending row.
			mListViewEndlessAdapter = new AlertNewsEndlessAdapter(getInitialAdapter());
			setListAdapter(mListViewEndlessAdapter);		
		}
	}
	
	/**
	 * No-op by default; subclasses override it to receive every fetched page, the first and each
	 * later one.
	 */
	protected void onFetchMoreNews(LatestNewsList list){};
	
	protected class AlertNewsEndlessAdapter extends EndlessAdapter {
		
		@Override
		public void cancel() {
			super.cancel();
		}

		public AlertNewsEndlessAdapter(ListAdapter adapter) {
			super(getActivity().getBaseContext(), adapter, R.layout.loading);	
		}

		public AlertNewsEndlessAdapter(ListAdapter adapter, int pendingResource) {
			super(getActivity().getBaseContext(), adapter, pendingResource);
		}

		@Override
		protected boolean cacheInBackground() {
			if (mLatestNewsModel.hasMore()) {
				return mLatestNewsModel.fetchMore() == ServiceResultEnum.OK;
			}
			return false;
		}

		@Override
		protected void appendCachedData() {
			// The adapter from getInitialAdapter must be a BaseAdapter, or this cast throws
			// ClassCastException.
			BaseAdapter wrappedAdapter = (BaseAdapter) getWrappedAdapter();							
			
			// Uses the result fetchMore recorded. On ERROR a non-cancelable dialog with a single
			// OK button appears, and nothing is added to the cache.
			if(mLatestNewsModel != null && mLatestNewsModel.getLastServiceResult() == ServiceResultEnum.ERROR){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.news_loading_server_error_msg)
                		.setCancelable(false)
                		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                                dialog.cancel();
	                           }
                   		});
                builder.create().show();
			}else{
				if (wrappedAdapter != null) {
					// This is the page from the latest fetchMore; it is added to the cache and
					// handed to onFetchMoreNews in the same way as the first page.
					LatestNewsList lnl = mLatestNewsModel.getListOfFetchLatestNewsList();
					if (lnl != null) {
						mAppContext.getAlertNewsCache().addLatestNewsList(lnl);
						onFetchMoreNews(mLatestNewsModel.getListOfFetchLatestNewsList());
					}
				}
			}
		}
	}
}
