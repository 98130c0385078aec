/*
 * Lists saved news read from the app database for one SavedNewsTypeEnumerator, taken from the
 * SAVED_NEWS_TYPE_TAG argument or set later by setSavedNewsType. initializeList and refreshList
 * both clear the cached latest news list and start a SavedNewsTask. Its result picks the error,
 * empty or list screen, fills the cache and adapter, and ends in onCompleteRefreshing. Taps pass
 * the item's id to the host's SavedNewsListCallbacks, and in activate-on-click mode the first row
 * is selected automatically after a load. The activated position is kept in a field across
 * retained recreation and in the saved state bundle.
 */
package com.elririo.healthnews.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elririo.common.news.fragments.AlertNewsBaseListFragment;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;
import com.elririo.common.utils.LayoutUtils;
import com.elririo.healthnews.NewsListContainer;
import com.elririo.healthnews.R;
import com.elririo.healthnews.adapters.LatestNewsAdapter;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

public class SavedNewsListFragment extends AlertNewsBaseListFragment implements
		NewsListContainer {

	private static SavedNewsListCallbacks sDummyCallbacks = new SavedNewsListCallbacks() {

		@Override
		public void onSavedNewsSelected(Long id) {
		}
	};

	private SavedNewsListCallbacks mCallbacks = sDummyCallbacks;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	public static final String SAVED_NEWS_TYPE_TAG = "SAVED_NEWS_TYPE";

	/**
	 * Index of the checked row. INVALID_POSITION means none, which lets onCompleteRefreshing pick
	 * the first row.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListAdapter mListViewAdapter;
	/**
	 * Set by the host through setActivateOnItemClick. When true, the list uses single choice and
	 * the first row is selected after a load.
	 */
	private boolean activateOnItemClick = false;
	/**
	 * The last task started; onStop cancels it.
	 */
	private SavedNewsTask mSavedNewsTask = null;

	private SavedNewsTypeEnumerator savedNewsType = SavedNewsTypeEnumerator.ALL;

	/**
	 * Returns a fragment without arguments, so its type stays ALL unless setSavedNewsType is
	 * called.
	 */
	public static SavedNewsListFragment newInstance(Activity activity) {
		return new SavedNewsListFragment();
	}

	public SavedNewsListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_latestnews_list,
				container, false);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		// Without arguments the type stays ALL. A bundle lacking the key, or holding null under
		// it, also falls back to ALL.
		if (bundle != null) {
			this.savedNewsType = (SavedNewsTypeEnumerator) bundle
					.getSerializable(SAVED_NEWS_TYPE_TAG);

			if (this.savedNewsType == null) {
				this.savedNewsType = SavedNewsTypeEnumerator.ALL;
			}
		}

		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A saved position wins; otherwise the retained position is reapplied unless it is
		// INVALID_POSITION.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		} else if (mActivatedPosition != ListView.INVALID_POSITION) {
			setActivatedPosition(mActivatedPosition);
		}

		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color,
				R.color.swipe_refresh_color_darker);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Waits one second on a background thread, then reloads. The spinner stops when
				// the reload finishes (onCompleteRefreshing).
				AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);

						refreshList();
					}
				};

				asyncTask.execute();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The shared list layout has a refresh button, which stays hidden here; reloading happens
		// by swipe or in onResume.
		Button btnRefresh = (Button) getView().findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast when the host does not implement SavedNewsListCallbacks.
		if (!(activity instanceof SavedNewsListCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (SavedNewsListCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Restores the no-op callbacks so that taps and auto-selection after detach reach no
		// activity.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// INVALID_POSITION is not written, so onViewCreated falls back to the retained field.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	@Override
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		this.activateOnItemClick = activateOnItemClick;
	}

	/**
	 * INVALID_POSITION unchecks the previously stored row, and any other value checks that row.
	 * Either way the value is stored, so setActivatedPosition(2) checks row 2 and stores 2.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	@Override
	protected void initializeList() {
		// Clears the old adapter through the no-result screen and shows loading, then empties the
		// cache and starts the read.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
		showNoResultFound();
		showLoadingProcessingService();
		mAppContext.getAlertNewsCache().clearLatestNewsList();
		mSavedNewsTask = new SavedNewsTask();
		mSavedNewsTask.execute();
	}

	protected void refreshList() {
		// Unlike initializeList, this keeps the current screen and choice mode, so the list stays
		// visible while it reloads.
		mAppContext.getAlertNewsCache().clearLatestNewsList();
		mSavedNewsTask = new SavedNewsTask();
		mSavedNewsTask.execute();
	}

	protected class SavedNewsTask extends AsyncTask<Void, Void, LatestNewsList> {

		@Override
		protected LatestNewsList doInBackground(Void... arg0) {
			try {
				HealthNewsApplicationContext applicationContext = (HealthNewsApplicationContext) mAppContext;

				return applicationContext.getHealthNewsDatabase()
						.getSavedNewsList(savedNewsType);
			} catch (Throwable e) {
				Log.e(HealthNewsApplicationContext.LOG_TAG, Log.getStackTraceString(e));
			}

			return null;
		}

		@Override
		protected void onPostExecute(LatestNewsList latestNewsList) {
			super.onPostExecute(latestNewsList);

			// null means the read threw (logged above) and shows the service error. An empty list
			// shows the no-result screen, and only a non-empty list goes to the cache and the
			// adapter.
			if (latestNewsList == null) {
				showErrorProcessingService();
			} else {
				if (latestNewsList.size() == 0) {
					showNoResultFound();
				} else {
					mAppContext.getAlertNewsCache().addLatestNewsList(
							latestNewsList);
					showSavedNews(latestNewsList);
				}
			}

			// Runs for each of the three outcomes, so the swipe spinner stops after every finished
			// load.
			onCompleteRefreshing();
		}
	}

	private void showSavedNews(LatestNewsList latestNewsList) {
		if (latestNewsList == null || latestNewsList.size() == 0) {
			showNoResultFound();
		} else {
			// A new adapter is built on every load, replacing the previous one.
			mListViewAdapter = new LatestNewsAdapter(getActivity(),
					R.layout.latest_news_list_row, latestNewsList);

			setListAdapter(mListViewAdapter);

			showNoScreen();
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// Header rows shift the positions: with one header, a tap at position 4 gives 3. A tap on
		// a header gives a negative value and is ignored.
		int relativePosition = position
				- getListView().getHeaderViewsCount();

		if (relativePosition < 0) {
			return;
		}

		mActivatedPosition = relativePosition;

		LatestNews latestNews = (LatestNews) listView
				.getItemAtPosition(mActivatedPosition);

		mCallbacks.onSavedNewsSelected(latestNews.getId());
	}

	/**
	 * Stops the swipe spinner and reapplies the choice mode. In activate-on-click mode with no
	 * active row and a non-empty list, row 0 becomes active and its id goes to the host as if it
	 * were tapped; the active row is then checked.
	 */
	protected void onCompleteRefreshing() {
		swipeRefreshLayout.setRefreshing(false);
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);

		if (this.activateOnItemClick) {
			if (mActivatedPosition == ListView.INVALID_POSITION
					&& getListView().getCount() > 0) {
				mActivatedPosition = 0;

				LatestNews latestNews = (LatestNews) getListView()
						.getItemAtPosition(mActivatedPosition);

				if (latestNews != null) {
					mCallbacks.onSavedNewsSelected(latestNews.getId());
				}
			}

			setActivatedPosition(mActivatedPosition);
		}
	}

	@Override
	protected void showNoScreen() {
		LayoutUtils.baseListSetAllScreenInvisible(getView());
	}

	@Override
	protected void showNoResultFound() {
		// Clearing the adapter removes the old rows behind the no-result screen.
		setListAdapter(null);
		LayoutUtils.baseListEnableNoResultWereFound(getView());
	}

	@Override
	protected void showErrorProcessingService() {
		setListAdapter(null);
		LayoutUtils.baseListEnableServiceError(getView());
	}

	@Override
	protected void showLoadingProcessingService() {
		LayoutUtils.baseListEnableLoading(getView());
	}

	public interface SavedNewsListCallbacks {
		void onSavedNewsSelected(Long id);
	}

	public enum SavedNewsTypeEnumerator {
		ALL, FAVORITES, FLAGGED
	}

	/**
	 * Resets the active row so that, in activate-on-click mode, the first row of the new list is
	 * selected after the load.
	 */
	public void setSavedNewsType(SavedNewsTypeEnumerator savedNewsType) {
		showLoadingProcessingService();
		mActivatedPosition = ListView.INVALID_POSITION;
		this.savedNewsType = savedNewsType;
		initializeList();
	}

	@Override
	public void onStop() {
		// cancel(true) may interrupt the database read. A cancelled AsyncTask skips onPostExecute,
		// so the screens and spinner stay as they were.
		if (mSavedNewsTask != null) {
			mSavedNewsTask.cancel(true);
		}

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads only when a non-empty list was already shown.
		// The rows are redrawn from the cache before refreshList empties it for the reload.
		if (mListViewAdapter != null && mListViewAdapter.getCount() > 0) {
			((LatestNewsAdapter) mListViewAdapter)
					.reloadItems(this.mAppContext.getAlertNewsCache()
							.getLatestNewsList());
			refreshList();
		}
	}
}
