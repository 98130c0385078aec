package com.elririo.healthnews.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elririo.common.news.constants.InfarmedTypeEnumerator;
import com.elririo.common.news.fragments.AlertNewsBaseListFragment;
import com.elririo.common.news.model.Infarmed;
import com.elririo.common.news.model.InfarmedAlertEnumerator;
import com.elririo.common.news.model.InfarmedList;
import com.elririo.common.news.services.InfarmedFeedService;
import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.common.utils.LayoutUtils;
import com.elririo.healthnews.NewsListContainer;
import com.elririo.healthnews.R;
import com.elririo.healthnews.adapters.InfarmedListAdapter;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

import java.util.ArrayList;

public class InfarmedListFragment extends AlertNewsBaseListFragment implements NewsListContainer {

    /**
     * Arguments key under which a caller passes the InfarmedTypeEnumerator that selects which feed
     * to load; a missing or null value falls back to ALERTS_ALL.
     */
    public static final String INFARMED_TYPE_TAG = "INFARMED_TYPE";
    /**
     * Bundle key for the checked list position, written in onSaveInstanceState only when a
     * position is set.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static InfarmedListCallbacks sDummyCallbacks = new InfarmedListCallbacks() {
        /**
         * No-op implementation used while the fragment is not attached to an activity.
         */
        @Override
        public void onInfarmedItemSelected(Long id) {
        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by the host activity in onAttach and reset in onDetach, so calls made while
     * detached reach the no-op object instead of a stale activity.
     */
    private InfarmedListCallbacks mCallbacks = sDummyCallbacks;
    /**
     * Checked row of the list, or INVALID_POSITION when none; it survives configuration changes
     * because the instance is retained.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Set by the container; it decides both the list's choice mode and whether
     * onCompleteRefreshing auto-selects an item.
     */
    private boolean activateOnItemClick = false;
    /**
     * The most recently started load, kept so onStop can cancel it; earlier tasks are not tracked
     * once replaced.
     */
    private InfarmedTask mInfarmedTask = null;
    private InfarmedAlertSortEnumerator sortType = InfarmedAlertSortEnumerator.BY_DATE;
    private InfarmedTypeEnumerator newsType = InfarmedTypeEnumerator.ALERTS_ALL;
    /**
     * Headers of the alerts sorted by type, in the order of InfarmedAlertEnumerator.
     */
    private static final int[] ALERT_TYPE_HEADERS = {
            R.string.lbl_infarmed_security_alerts_detail_title,
            R.string.lbl_infarmed_quality_alerts_detail_title,
            R.string.lbl_infarmed_other_alerts};

    /**
     * Returns a fragment without arguments, so onCreate leaves newsType at ALERTS_ALL.
     */
    public static InfarmedListFragment newInstance(Activity activity) {
        return new InfarmedListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latestnews_list, container,
                false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The cast requires the serialized value to be an InfarmedTypeEnumerator; any other
            // type throws ClassCastException here.
            this.newsType = (InfarmedTypeEnumerator) args.getSerializable(INFARMED_TYPE_TAG);
            if (newsType == null) {
                this.newsType = InfarmedTypeEnumerator.ALERTS_ALL;
            }
        }

        setHasOptionsMenu(true);
        // A retained instance keeps sortType, newsType, mActivatedPosition and the running task
        // across configuration changes.
        setRetainInstance(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // setStatusBarColor exists only from API 21. The flag is needed for the window to paint
        // that colour at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().setStatusBarColor(
                    ContextCompat.getColor(getActivity().getApplicationContext(),
                            R.color.health_news_color_darker));
        }

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(getActivity(), R.color.health_news_color)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sort item is offered only for the combined feed, matching showInfarmedNews, which
        // groups by type only in that case.
        if (newsType != null && newsType.equals(InfarmedTypeEnumerator.ALERTS_ALL))
            inflater.inflate(R.menu.infarmed_alert_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_sort:
                // Each tap flips between the two orders and rebuilds the adapter from the cache
                // without refetching.
                if (this.sortType.compareTo(InfarmedAlertSortEnumerator.BY_TYPE) == 0) {
                    this.sortType = InfarmedAlertSortEnumerator.BY_DATE;
                } else {
                    this.sortType = InfarmedAlertSortEnumerator.BY_TYPE;
                }
                showInfarmedNews();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState
                .containsKey(STATE_ACTIVATED_POSITION)) {
            // A saved bundle wins. Otherwise the value kept in the retained field is reapplied to
            // the new ListView.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        } else if (mActivatedPosition != ListView.INVALID_POSITION) {
            setActivatedPosition(mActivatedPosition);
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color,
                R.color.swipe_refresh_color_darker);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Do work to refresh the list here.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The delay runs off the UI thread; once it ends, refreshList starts
                            // the real load on the main thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The spinner stops once the feed has loaded (InfarmedTask).
                        refreshList();
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button refreshButton = (Button) getView().findViewById(R.id.btn_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike a swipe, the button path shows the loading screen before refetching.
                showLoadingProcessingService();
                refreshList();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof InfarmedListCallbacks)) {
            // Fails fast at attach time rather than at the first selection.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (InfarmedListCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no item is checked, so on restore containsKey fails and the
        // retained field is used instead.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        this.activateOnItemClick = activateOnItemClick;
    }

    private void setActivatedPosition(int position) {
        // Unchecking uses the old stored position, since INVALID_POSITION itself is not a row; the
        // field is then overwritten with INVALID_POSITION.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    // Initialize the current screen with the news list
    protected void initializeList() {
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

        // Clearing the adapter first means no rows from a previous feed stay visible while the
        // loading screen is shown.
        this.showNoResultFound();
        this.showLoadingProcessingService();

        mInfarmedTask = new InfarmedTask();
        mInfarmedTask.execute();
    }

    // Update the news list
    protected void refreshList() {
        // Unlike initializeList, this keeps the current list and screen in place until the task's
        // result arrives.
        mInfarmedTask = new InfarmedTask();
        mInfarmedTask.execute();
    }

    // List all infarmed news
    private void showInfarmedNews() {
        // Reads from the shared cache, not from the task result, so a re-sort reuses the last
        // successful load.
        if (mAppContext.getAlertNewsCache().getInfarmedList() == null || mAppContext
                .getAlertNewsCache().getInfarmedList().size() == 0) {

            this.showNoResultFound();

        } else {
            ArrayList<ArrayList<Infarmed>> monthInfarmedList = mAppContext
                    .getAlertNewsCache().getInfarmedList().getOrderByDate();

            if (monthInfarmedList.size() < 0) {
                return;
            }

            ArrayList<Object> objectInfarmedList = new ArrayList<>();

            // By-type grouping applies only to ALERTS_ALL; every other feed type is always grouped
            // by month.
            if (sortType == InfarmedAlertSortEnumerator.BY_TYPE
                    && newsType == InfarmedTypeEnumerator.ALERTS_ALL) {
                // One header for each alert type that has alerts, followed by them, newest first.
                InfarmedAlertEnumerator[] alertTypes = InfarmedAlertEnumerator.values();
                for (int i = 0; i < alertTypes.length; i++) {
                    ArrayList<Infarmed> alerts = mAppContext.getAlertNewsCache().getInfarmedList()
                            .getAlertsByType(alertTypes[i]);
                    if (alerts.size() > 0) {
                        // Index i pairs the i-th InfarmedAlertEnumerator value with the i-th
                        // header string, so the array needs one entry per enum value in
                        // declaration order.
                        objectInfarmedList.add(getString(ALERT_TYPE_HEADERS[i]));
                        objectInfarmedList.addAll(alerts);
                    }
                }
            } else {
                for (ArrayList<Infarmed> infarmedList : monthInfarmedList) {
                    // Empty groups are skipped so no header appears without alerts under it.
                    if (infarmedList.size() == 0) {
                        continue;
                    }
                    // We are passing a date here to let the adapter decide how to build the view
                    objectInfarmedList
                            .add(DateFormat.format("MMMM / yyyy", infarmedList.get(0).getDate())
                                    .toString());
                    objectInfarmedList.addAll(infarmedList);
                }
            }

            InfarmedListAdapter ilAdapter = new InfarmedListAdapter(getActivity(),
                    R.layout.infarmed_list_row, objectInfarmedList);

            setListAdapter(ilAdapter);

            // Hides the loading, empty and error overlays so the list itself shows.
            this.showNoScreen();
        }
    }

    private View buildListHeader(String headerName) {
        // Inflates the same header layout the list uses and sets its text from a string; the
        // overload below takes a resource id.
        LinearLayout header = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.infarmed_list_header, null);
        ((TextView) header.findViewById(R.id.infarmed_header)).setText(headerName);
        return header;
    }

    private View buildListMargin() {
        return getActivity().getLayoutInflater()
                .inflate(R.layout.generic_list_margin, null);
    }

    private View buildListHeader(int headerId) {
        LinearLayout header = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.infarmed_list_header, null);
        ((TextView) header.findViewById(R.id.infarmed_header)).setText(headerId);
        return header;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        try {
            // Header rows hold Strings, so clicking one throws ClassCastException here. That is
            // caught, so no callback fires and the checked position is unchanged.
            Infarmed item = (Infarmed) getListAdapter().getItem(position);
            // Mutates the cached Infarmed object itself, so the adapter built from it sees the
            // change.
            item.setUnread(false);
            mCallbacks.onInfarmedItemSelected(item.getId());
            mActivatedPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCompleteRefreshing() {
        // Set the first item as activated
        if (activateOnItemClick) {
            // Auto-selection happens only when nothing is checked yet and the adapter has rows, so
            // a user's earlier choice is kept after a reload.
            if (mActivatedPosition == ListView.INVALID_POSITION && getListAdapter() != null
                    && getListAdapter().getCount() > 0) {
                try {
                    // Position 1 is the first alert, because showInfarmedNews always starts the
                    // list with a header string at position 0.
                    mActivatedPosition = 1;
                    Infarmed activatedInfarmedAlertItem = (Infarmed) getListAdapter()
                            .getItem(mActivatedPosition);
                    if (activatedInfarmedAlertItem != null) {
                        mCallbacks.onInfarmedItemSelected(activatedInfarmedAlertItem.getId());
                    }
                } catch (Exception e) {
                    // If row 1 is not an Infarmed or does not exist, the selection is dropped. The
                    // following setActivatedPosition then unchecks nothing meaningful and stores
                    // INVALID_POSITION.
                    mActivatedPosition = ListView.INVALID_POSITION;
                    e.printStackTrace();
                }
            }
            setActivatedPosition(mActivatedPosition);
        }
    }

    /**
     * Hide all list screens
     */
    @Override
    protected void showNoScreen() {
        LayoutUtils.baseListSetAllScreenInvisible(getView());
    }

    /**
     * Show 'no results found' screen
     */
    @Override
    protected void showNoResultFound() {
        // Dropping the adapter makes getListAdapter null, which onStop and onCompleteRefreshing
        // treat as an empty list.
        setListAdapter(null);
        LayoutUtils.baseListEnableNoResultWereFound(getView());
    }

    /**
     * Show 'service error' screen
     */
    @Override
    protected void showErrorProcessingService() {
        setListAdapter(null);
        LayoutUtils.baseListEnableServiceError(getView());
    }

    /**
     * Show loading screen
     */
    @Override
    protected void showLoadingProcessingService() {
        LayoutUtils.baseListEnableLoading(getView());
    }

    public void setInfarmedNewsType(InfarmedTypeEnumerator type) {
        this.showLoadingProcessingService();
        // Clearing the position lets onCompleteRefreshing auto-select the first alert of the new
        // feed.
        mActivatedPosition = ListView.INVALID_POSITION;
        this.newsType = type;
        initializeList();
        // Update the activity's action bar
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Interface that must be implemented by activities that contain this fragment to allow for
     * necessary callbacks to handle application events.
     */
    public interface InfarmedListCallbacks {
        // Fired when an item is selected
        public void onInfarmedItemSelected(Long id);
    }

    @Override
    public void onStop() {
        if (mInfarmedTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the screen and cache are left
            // as they were.
            mInfarmedTask.cancel(true);
        }
        // If nothing was loaded by the time the fragment stops, the loading overlay is replaced by
        // the empty screen.
        if (this.getListAdapter() == null || this.getListAdapter().getCount() == 0) {
            showNoResultFound();
        }
        super.onStop();
    }

    private class InfarmedListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    protected class InfarmedTask extends AsyncTask<Void, Void, InfarmedList> {

        @Override
        protected InfarmedList doInBackground(Void... params) {
            try {
                // Any failure, including runtime errors, becomes null, which onPostExecute turns
                // into the service-error screen.
                return InfarmedFeedService.readFeed(newsType.getFeedUrl());
            } catch (Throwable ex) {
                Log.e(HealthNewsApplicationContext.LOG_TAG, Log.getStackTraceString(ex));
                return null;
            }
        }

        @Override
        protected void onPostExecute(InfarmedList result) {
            super.onPostExecute(result);
            // This stops the spinner started by a swipe; setRefreshing(false) is also called on
            // results from the button or initial load.
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (result == null) {
                    showErrorProcessingService();
                } else if (result.size() == 0) {
                    showNoResultFound();
                } else {
                    mAppContext.getAlertNewsCache()
                            .setInfarmedList(result);
                    showInfarmedNews();
                }

                // This runs for error and empty results too, but with a null adapter it only
                // re-applies the current position.
                onCompleteRefreshing();
            } catch (Throwable ex) {
                Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(ex));
                // Any exception while building the screen, such as a bad cast in
                // onCompleteRefreshing's caller chain, ends on the error screen.
                showErrorProcessingService();
            }
        }
    }

    /**
     * Only BY_DATE and BY_TYPE exist; onOptionsItemSelected toggles between them.
     */
    private static enum InfarmedAlertSortEnumerator {
        BY_DATE,
        BY_TYPE;
    }
}
