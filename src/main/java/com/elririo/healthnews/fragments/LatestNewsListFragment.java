/*
 * Lists the latest news of one health area, or the results of a keyword search, through hooks of
 * its base list fragment. getInitialAdapter builds the adapter on the app cache's latest-news
 * list, onFetchMoreNews marks each fetched page from the database, and onRefreshList and
 * onCompleteRefreshing reset and then restore the selection. healthArea and searchString hold the
 * query, read back through NewsListContainer; changing either through setHealthArea or search
 * shows the loading screen and refreshes. The first load and every refresh check the network first
 * and show the network-unavailable screen without it. A clicked news is marked read and its id is
 * sent to the host activity.
 */
package com.elririo.healthnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elririo.common.news.fragments.AlertNewsBaseNewsListFragment;
import com.elririo.common.news.model.HealthNewsFeedsEnumerator;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.model.LatestNewsList;
import com.elririo.common.utils.LayoutUtils;
import com.elririo.healthnews.NewsListContainer;
import com.elririo.healthnews.R;
import com.elririo.healthnews.adapters.LatestNewsAdapter;
import com.elririo.healthnews.common.HealthNewsApplicationContext;
import com.elririo.healthnews.provider.HealthNewsDatabase;

/**
 * The latest news of one health area (0: all areas), or those matching the search keywords, page
 * by page. The host activity must implement NewsListCallbacks.
 */
public class LatestNewsListFragment extends AlertNewsBaseNewsListFragment implements NewsListContainer {

    /**
     * Argument key for the starting health area; when it is missing the list shows all areas, 0.
     */
    public static final String HEALTH_AREA_TAG = "HEALTH_AREA";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * No-op callbacks used while detached, so calls on mCallbacks then do nothing instead of
     * failing on null.
     */
    private static NewsListCallbacks sDummyCallbacks = new NewsListCallbacks() {
        @Override
        public void onNewsSelected(Long id) {
        }
    };

    private NewsListCallbacks mCallbacks = sDummyCallbacks;
    /**
     * Row selected in two-pane mode; INVALID_POSITION when no row is selected.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Set by the host through setActivateOnItemClick; it picks the list's choice mode and lets
     * onCompleteRefreshing select the first news.
     */
    private boolean activateOnItemClick = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int healthArea = 0;
    /**
     * Empty means no search; any other value holds the keywords last submitted.
     */
    private String searchString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            healthArea = args.getInt(HEALTH_AREA_TAG, 0);
        }

        setHasOptionsMenu(true);
        // The retained instance keeps healthArea, searchString and the adapter field across a
        // rotation; onCreate is not called again then, so the arguments are read only once.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latestnews_list, container, false);
        // Kept so the spinner can be stopped when a load ends or the network is missing.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The position is saved only when a row was activated, so a missing key keeps the
        // INVALID_POSITION default.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color,
                R.color.swipe_refresh_color_darker);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the refresh button, a swipe does not switch to the loading screen; the
                // swipe spinner shows progress until onCompleteRefreshing or
                // showNetworkUnavailable stops it.
                refreshList();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutUtils.baseListSetBtnRefreshOnClickListener(getView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button of the message screens first shows the loading screen, then
                // reloads the same query.
                showLoadingProcessingService();
                refreshList();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once when the activity cannot receive selections.
        if (!(activity instanceof NewsListCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (NewsListCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sDummyCallbacks;
    }

    /**
     * Redraws the rows, so the marks set in an article show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Null before the first adapter is built and after onRefreshList drops it; the cast relies
        // on getInitialAdapter making a LatestNewsAdapter.
        if (mListViewAdapter != null) {
            ((LatestNewsAdapter) mListViewAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.latest_news_list_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Keywords are trimmed, so "  flu " searches "flu", and a blank query becomes "",
                // which goes back to the latest news.
                search(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; nothing is fetched until the
                // query is submitted.
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search goes back to the latest news.
                if (searchString.length() > 0) {
                    // Skipped when no search is active, so collapsing an empty search does not
                    // reload the list.
                    search("");
                }
                return true;
            }
        });
        // A retained search shows again in the rebuilt menu, for instance after a rotation.
        if (searchString.length() > 0) {
            searchItem.expandActionView();
            // False sets the text without submitting it, so no second search runs.
            searchView.setQuery(searchString, false);
            searchView.clearFocus();
        }
    }

    private void search(String keywords) {
        // Stored before the refresh, so the list state holds the new keywords when the refresh
        // runs.
        searchString = keywords;
        showLoadingProcessingService();
        refreshList();
    }

    /**
     * Lists the latest news of the given health area, 0 for all areas.
     */
    public void setHealthArea(int healthArea) {
        this.healthArea = healthArea;
        // Any active search is cleared, so the new area shows its latest news and not matches of
        // the old keywords.
        this.searchString = "";
        showLoadingProcessingService();
        refreshList();
    }

    @Override
    public int getHealthArea() {
        return healthArea;
    }

    @Override
    public String getSearchString() {
        return searchString;
    }

    @Override
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        this.activateOnItemClick = activateOnItemClick;
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Unchecks the row that was activated before, since INVALID_POSITION itself names no
            // row.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Without a network the service is not called and the network-unavailable screen shows.
     */
    @Override
    protected void initializeList() {
        // Single choice only in two-pane mode, so the selected row stays highlighted there.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        if (!mAppContext.isNetworkAvailable()) {
            showNetworkUnavailable();
            return;
        }
        super.initializeList();
    }

    @Override
    protected void refreshList() {
        if (!mAppContext.isNetworkAvailable()) {
            showNetworkUnavailable();
            return;
        }
        super.refreshList();
    }

    private void showNetworkUnavailable() {
        // Drops the adapter so that no old rows show under the message, and stops a spinner a
        // swipe may have started.
        setListAdapter(null);
        LayoutUtils.baseListEnableNetworkUnavailable(getView());
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected ListAdapter getInitialAdapter() {
        // Kept in mListViewAdapter as well, so onResume can redraw the rows.
        mListViewAdapter = new LatestNewsAdapter(getActivity(), R.layout.latest_news_list_row,
                mAppContext.getAlertNewsCache().getLatestNewsList());
        return mListViewAdapter;
    }

    /**
     * The list is about to be emptied: it lets go of its adapter, and the first item of the new
     * list is the one selected in two-pane mode.
     */
    @Override
    protected void onRefreshList() {
        setListAdapter(null);
        mListViewAdapter = null;
        // Resetting the position lets onCompleteRefreshing select the first item of the new list.
        mActivatedPosition = ListView.INVALID_POSITION;
    }

    /**
     * Marks the fetched page's news with what the database keeps of them.
     */
    @Override
    protected void onFetchMoreNews(LatestNewsList list) {
        HealthNewsDatabase database = ((HealthNewsApplicationContext) mAppContext).getHealthNewsDatabase();
        HealthNewsFeedsEnumerator type = HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE;
        // All three sets are of the latest-news type, so marks kept for other feeds do not apply
        // here.
        list.markNews(database.getReadNews(type), database.getFavoriteNews(type), database.getFlaggedNews(type));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        LatestNews latestNews = (LatestNews) listView.getItemAtPosition(position);
        // A row without an item is ignored.
        if (latestNews == null) {
            return;
        }

        // Remembered so the row can be restored after a rotation instead of being replaced by the
        // first news.
        mActivatedPosition = position;
        ((HealthNewsApplicationContext) mAppContext).getHealthNewsDatabase()
                .maskNewAsRead(latestNews.getId(), HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE, true);
        // The item is marked after the database, so its row shows as read without a reload.
        latestNews.setUnread(false);
        mCallbacks.onNewsSelected(latestNews.getId());
    }

    /**
     * In two-pane mode, with nothing selected yet, the first news is shown at once.
     */
    @Override
    protected void onCompleteRefreshing() {
        // Stops the swipe spinner however the refresh began.
        swipeRefreshLayout.setRefreshing(false);

        if (activateOnItemClick) {
            // Only when nothing is selected and the list has rows: after onRefreshList, row 0 is
            // selected and reported, while a position kept across a rotation is just checked
            // again.
            if (mActivatedPosition == ListView.INVALID_POSITION && getListView().getCount() > 0) {
                mActivatedPosition = 0;

                LatestNews latestNews = (LatestNews) getListView().getItemAtPosition(mActivatedPosition);

                // If row 0 holds no item, nothing is reported but the row is still checked.
                if (latestNews != null) {
                    mCallbacks.onNewsSelected(latestNews.getId());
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
        // The adapter is dropped so the no-result message replaces the old rows.
        setListAdapter(null);
        LayoutUtils.baseListEnableNoResultWereFound(getView());
    }

    @Override
    protected void showErrorProcessingService() {
        // The adapter is dropped so the error message replaces the old rows.
        setListAdapter(null);
        LayoutUtils.baseListEnableServiceError(getView());
    }

    @Override
    protected void showLoadingProcessingService() {
        LayoutUtils.baseListEnableLoading(getView());
    }

    /**
     * Implemented by the activities that hold this fragment.
     */
    public interface NewsListCallbacks {
        /**
         * Receives the id of the chosen news, from LatestNews.getId, both on a click and when
         * two-pane mode selects the first news.
         */
        void onNewsSelected(Long id);
    }
}
