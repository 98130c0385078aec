/*
 * Hosts the app's main screen: a navigation drawer picks a section, that section's list fragment
 * fills the list container, and picking an item either fills the detail container (two panes) or
 * starts a detail activity (one pane). The current section is kept in selectedNavigationOption, a
 * constant of a private enum that also carries a title and, when the pane count changes with
 * orientation, the last detail fragment. onRetainCustomNonConfigurationInstance hands that
 * constant to the next onCreate, which restores title, list and detail from it. onStart opens a
 * news link that launched the activity, and a drawer listener keeps the toggle and the action bar
 * title in step.
 */
package com.elririo.healthnews;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elririo.common.fragments.SettingsCommonFragment;
import com.elririo.common.news.constants.InfarmedTypeEnumerator;
import com.elririo.common.news.model.HealthArea;
import com.elririo.common.service.AlertProducts;
import com.elririo.common.utils.ManifestUtils;
import com.elririo.healthnews.fragments.AboutFragment;
import com.elririo.healthnews.fragments.InfarmedDetailFragment;
import com.elririo.healthnews.fragments.InfarmedListFragment;
import com.elririo.healthnews.fragments.LatestNewsDetailFragment;
import com.elririo.healthnews.fragments.LatestNewsListFragment;
import com.elririo.healthnews.fragments.NavigationDrawerMaterialFragment;
import com.elririo.healthnews.fragments.SavedNewsListFragment;
import com.elririo.healthnews.util.AppRater;

/**
 * Main activity of the Health News application
 */
public class HealthNewsMainActivity extends AppCompatActivity implements LatestNewsListFragment.NewsListCallbacks,
        InfarmedListFragment.InfarmedListCallbacks, SavedNewsListFragment.SavedNewsListCallbacks, NavigationDrawerMaterialFragment.NavigationDrawerMaterialCallbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    /**
     * Read from resources in onCreate; when true the screen has one pane in one orientation and
     * two in the other, and only then is a detail fragment stored on the current navigation option
     * at each item selection, so it can be shown or dropped after a rotation.
     */
    private boolean mDifferentPaneOrientation;

    /**
     * Drawer sections. Handlers compare them with getId(), so FAVORITE and FLAGGED, which share 3,
     * count as one section: going from favorites to flagged reuses the shown SavedNewsListFragment
     * and only changes its type. The mutable fields live on the enum constants themselves, so
     * their values are shared by every instance of this activity in the process.
     */
    private enum NavigationOption {
        LATEST_NEWS(1), INFARMED(2),
        FAVORITE(3), FLAGGED(3),
        SETTINGS(4), FEEDBACK(5), ABOUT(6);

        private int mId;
        /**
         * Written only when the activity is about to be rebuilt, from the action bar helper's
         * title; onCreate reapplies it when it is not empty.
         */
        private String mTitle;
        /**
         * Detail fragment built for the other orientation, so a recreated two-pane layout can
         * re-add it in onCreate. Choosing a section from the drawer drops it.
         */
        private Fragment selectedNews;

        NavigationOption(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public Fragment getSelectedNews() {
            return selectedNews;
        }

        public void setSelectedNews(Fragment selectedNews) {
            this.selectedNews = selectedNews;
        }
    }

    /**
     * Starts at LATEST_NEWS to match the LatestNewsListFragment added on a fresh launch; every
     * drawer handler except feedback may change it.
     */
    private NavigationOption selectedNavigationOption = NavigationOption.LATEST_NEWS;

    // navigation drawer
    private DrawerLayout mDrawerLayout;
    private ActionBarHelper mActionBar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is set leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main_list_layout);
        } catch (Exception e) {
            Log.d("ERROR", Log.getStackTraceString(e.getCause().getCause()));
        }

        // If the detail container view is present, then the
        // activity should be in two-pane mode.
        if (findViewById(R.id.news_detail_container) != null) {
            mTwoPane = true;
        }

        // On Lollipop and later the window must draw the system bar backgrounds itself for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.health_news_color_darker));
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Set the background
            int color = ContextCompat.getColor(this, R.color.health_news_color);
            Drawable colorDrawable = new ColorDrawable(color);
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        // The resource booleans decide the mode and override the view check above, so layout
        // qualifiers choose it; in single-pane mode a detail container the layout still holds is
        // hidden.
        mTwoPane = getResources().getBoolean(R.bool.has_two_panes);
        mDifferentPaneOrientation = getResources().getBoolean(R.bool.has_different_pane_orientation);
        if (!mTwoPane) {
            if (findViewById(R.id.news_detail_container) != null) {
                findViewById(R.id.news_detail_container).setVisibility(View.GONE);
            }
        }

        Fragment newsListFragment;

        // A fresh launch adds the default list; on recreation the fragment manager restores the
        // previous list fragment, so it is looked up below instead of being added again.
        if (savedInstanceState == null) {
            if (actionBar != null) {
                actionBar.setTitle(R.string.lbl_health_news);
            }

            // Create the list fragment and add it as our sole content.
            newsListFragment = new LatestNewsListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.news_list_container, newsListFragment).commit();

        } else {
            // Returns null when the activity is rebuilt without a retained object, e.g. after the
            // process was killed; the option then follows the list fragment that was restored.
            selectedNavigationOption = (NavigationOption) getLastCustomNonConfigurationInstance();

            if (selectedNavigationOption == null) {
                Fragment restored = getSupportFragmentManager().findFragmentById(R.id.news_list_container);
                // The restored list fragment's type names the section. A flagged list comes back
                // as FAVORITE, which shares its id, so later drawer choices still reuse it; a
                // LatestNewsListFragment, or no fragment at all, gives LATEST_NEWS.
                selectedNavigationOption = restored instanceof SettingsCommonFragment ? NavigationOption.SETTINGS
                        : restored instanceof AboutFragment ? NavigationOption.ABOUT
                        : restored instanceof InfarmedListFragment ? NavigationOption.INFARMED
                        : restored instanceof SavedNewsListFragment ? NavigationOption.FAVORITE
                        : NavigationOption.LATEST_NEWS;
            }
            // Settings and About keep the detail container hidden, the same rule their drawer
            // handlers apply.
            if (mTwoPane && (selectedNavigationOption == NavigationOption.SETTINGS || selectedNavigationOption == NavigationOption.ABOUT)) {
                findViewById(R.id.news_detail_container).setVisibility(View.GONE);
            }

            newsListFragment = getSupportFragmentManager().findFragmentById(R.id.news_list_container);

            // The pane count changed with the rotation: in one pane, a detail fragment restored
            // into the hidden container is dropped; in two panes, the fragment stored on the
            // option at the last item pick is added, so the selection stays on screen.
            if (mDifferentPaneOrientation) {
                if (!mTwoPane) {
                    removeDetailFragment();
                } else {
                    if (selectedNavigationOption.getSelectedNews() != null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.news_detail_container,
                                selectedNavigationOption.getSelectedNews()).commit();
                    }
                }
            }
        }

        // Settings and About fragments don't implement NewsListContainer, and instanceof is false
        // for null, so only list fragments get the activation flag.
        if (newsListFragment instanceof NewsListContainer) {
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((NewsListContainer) newsListFragment).setActivateOnItemClick(mTwoPane);
        }

        // Must run before the helper's init below, which copies getTitle() into both of its
        // titles; this is how a section title survives a rotation.
        if (!TextUtils.isEmpty(selectedNavigationOption.getTitle())) {
            this.setTitle(selectedNavigationOption.getTitle());
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This listener is registered instead of the toggle itself; it forwards every drawer event
        // to the toggle and also swaps the action bar title on open and close.
        mDrawerLayout.addDrawerListener(new NavigationDrawerListener());

        mActionBar = createActionBarHelper();
        mActionBar.init();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Puts the drawer indicator in the state that matches whether the drawer is open now.
        mDrawerToggle.syncState();

        AppRater.appLaunched(this);
    }

    /**
     * Two panes: the new detail fragment, without navigation controls, replaces whatever detail
     * was shown, so only one is ever in the container. One pane: a detail activity opens instead.
     */
    @Override
    public void onNewsSelected(Long id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putLong(LatestNewsDetailFragment.NEWS_ID_TAG, id);
            arguments.putBoolean(LatestNewsDetailFragment.SHOW_NAV_CONTROLS, false);
            LatestNewsDetailFragment fragment = new LatestNewsDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_detail_container, fragment).commit();

            if (mDifferentPaneOrientation) {
                selectedNavigationOption.setSelectedNews(fragment);
            }

        } else {
            // With different orientations a matching fragment is built and stored but never
            // committed here; onCreate adds it if a rotation brings two panes. The old detail
            // fragment is removed first, as it no longer matches the selection.
            if (mDifferentPaneOrientation) {
                removeDetailFragment();

                Bundle arguments = new Bundle();
                arguments.putLong(LatestNewsDetailFragment.NEWS_ID_TAG, id);
                arguments.putBoolean(LatestNewsDetailFragment.SHOW_NAV_CONTROLS, false);
                LatestNewsDetailFragment fragment = new LatestNewsDetailFragment();
                fragment.setArguments(arguments);

                selectedNavigationOption.setSelectedNews(fragment);
            }

            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, LatestNewsDetailActivity.class);
            // The activity gets only the id; unlike the fragment arguments, no navigation-controls
            // flag is passed.
            detailIntent.putExtra(LatestNewsDetailFragment.NEWS_ID_TAG, id);
            startActivity(detailIntent);
        }
    }

    /**
     * Same flow as onNewsSelected, with an alert detail fragment and activity keyed by the alert
     * id tag.
     */
    @Override
    public void onInfarmedItemSelected(Long id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putLong(InfarmedDetailFragment.INFARMED_ALERT_ID_TAG, id);
            InfarmedDetailFragment fragment = new InfarmedDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_detail_container, fragment).commit();

            if (mDifferentPaneOrientation) {
                selectedNavigationOption.setSelectedNews(fragment);
            }

        } else {
            if (mDifferentPaneOrientation) {
                removeDetailFragment();

                Bundle arguments = new Bundle();
                arguments.putLong(InfarmedDetailFragment.INFARMED_ALERT_ID_TAG, id);
                InfarmedDetailFragment fragment = new InfarmedDetailFragment();
                fragment.setArguments(arguments);

                selectedNavigationOption.setSelectedNews(fragment);
            }

            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, InfarmedDetailActivity.class);
            detailIntent.putExtra(InfarmedDetailFragment.INFARMED_ALERT_ID_TAG, id);
            startActivity(detailIntent);
        }
    }

    /**
     * Same flow as onNewsSelected, plus the saved-news flag set to true in both the fragment
     * arguments and the activity extras.
     */
    @Override
    public void onSavedNewsSelected(Long id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putLong(LatestNewsDetailFragment.NEWS_ID_TAG, id);
            arguments.putBoolean(LatestNewsDetailFragment.SAVED_NEWS_TAG, true);
            arguments.putBoolean(LatestNewsDetailFragment.SHOW_NAV_CONTROLS, false);
            LatestNewsDetailFragment fragment = new LatestNewsDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_detail_container, fragment).commit();

            if (mDifferentPaneOrientation) {
                selectedNavigationOption.setSelectedNews(fragment);
            }

        } else {
            if (mDifferentPaneOrientation) {
                removeDetailFragment();

                Bundle arguments = new Bundle();
                arguments.putLong(LatestNewsDetailFragment.NEWS_ID_TAG, id);
                arguments.putBoolean(LatestNewsDetailFragment.SAVED_NEWS_TAG, true);
                arguments.putBoolean(LatestNewsDetailFragment.SHOW_NAV_CONTROLS, false);
                LatestNewsDetailFragment fragment = new LatestNewsDetailFragment();
                fragment.setArguments(arguments);
                selectedNavigationOption.setSelectedNews(fragment);
            }

            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, LatestNewsDetailActivity.class);
            detailIntent.putExtra(LatestNewsDetailFragment.NEWS_ID_TAG, id);
            detailIntent.putExtra(LatestNewsDetailFragment.SAVED_NEWS_TAG, true);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home button press, opening or closing the drawer; any other item
        // goes to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    /**
     * When the current section is LATEST_NEWS the list container holds a LatestNewsListFragment,
     * so the cast holds and the shown list is reset to health area 0 rather than replaced.
     */
    @Override
    public void onHealthNewsMenuOptionSelected() {
        mDrawerLayout.closeDrawers();
        // The helper only stores the title; it reaches the action bar when the drawer, which
        // closeDrawers has started to close, reports onDrawerClosed.
        mActionBar.setTitle(R.string.lbl_health_news);

        if (selectedNavigationOption.getId() == NavigationOption.LATEST_NEWS.getId()) {
            LatestNewsListFragment fragment = (LatestNewsListFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_container);
            fragment.setHealthArea(0);
        } else {
            // Since healthArea is not set, the news fragment automatically shows the latest news
            Bundle arguments = new Bundle();
            LatestNewsListFragment fragment = new LatestNewsListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            fragment.setActivateOnItemClick(mTwoPane);
        }

        // Two panes: drop the old selection and show the detail container again, since Settings or
        // About may have hidden it.
        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.VISIBLE);
        }

        selectedNavigationOption = NavigationOption.LATEST_NEWS;
        // Clears any fragment stored on this section earlier, so a rotation before the next pick
        // brings back no stale detail.
        selectedNavigationOption.setSelectedNews(null);
    }

    /**
     * Any type other than NEWS gets the alerts label in the title. Staying in the Infarmed section
     * reuses the shown list and only changes its type.
     */
    @Override
    public void onInfarmedMenuOptionSelected(InfarmedTypeEnumerator infarmedTypeEnumerator) {
        mDrawerLayout.closeDrawers();

        if (infarmedTypeEnumerator.equals(InfarmedTypeEnumerator.NEWS)) {
            mActionBar.setTitle(getText(R.string.lbl_infarmed).toString() + " - " +
                    getText(R.string.lbl_infarmed_news).toString());
        } else {
            mActionBar.setTitle(getText(R.string.lbl_infarmed).toString() + " - " +
                    getText(R.string.lbl_infarmed_alerts).toString());
        }

        if (selectedNavigationOption.getId() == NavigationOption.INFARMED.getId()) {
            InfarmedListFragment fragment = (InfarmedListFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_container);
            fragment.setInfarmedNewsType(infarmedTypeEnumerator);

        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable(InfarmedListFragment.INFARMED_TYPE_TAG, infarmedTypeEnumerator);
            InfarmedListFragment fragment = new InfarmedListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            fragment.setActivateOnItemClick(mTwoPane);
        }

        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.VISIBLE);
        }

        selectedNavigationOption = NavigationOption.INFARMED;
        selectedNavigationOption.setSelectedNews(null);
    }

    /**
     * Coming from FLAGGED also takes the reuse branch, since both share id 3, and the shown saved
     * list just switches to favorites.
     */
    @Override
    public void onFavoriteMenuOptionSelected() {
        mDrawerLayout.closeDrawers();
        mActionBar.setTitle(R.string.lbl_favorite_news);

        if (selectedNavigationOption.getId() == NavigationOption.FAVORITE.getId()) {
            SavedNewsListFragment fragment = (SavedNewsListFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_container);
            fragment.setSavedNewsType(SavedNewsListFragment.SavedNewsTypeEnumerator.FAVORITES);

        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable(SavedNewsListFragment.SAVED_NEWS_TYPE_TAG, SavedNewsListFragment.SavedNewsTypeEnumerator.FAVORITES);
            SavedNewsListFragment fragment = new SavedNewsListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            fragment.setActivateOnItemClick(mTwoPane);
        }

        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.VISIBLE);
        }

        selectedNavigationOption = NavigationOption.FAVORITE;
        selectedNavigationOption.setSelectedNews(null);
    }

    /**
     * Mirror of the favorites handler; coming from FAVORITE reuses the shown saved list and
     * switches it to flagged.
     */
    @Override
    public void onMarkedMenuOptionSelected() {
        mDrawerLayout.closeDrawers();
        mActionBar.setTitle(R.string.lbl_flagged_news);

        if (selectedNavigationOption.getId() == NavigationOption.FLAGGED.getId()) {
            SavedNewsListFragment fragment = (SavedNewsListFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_container);
            fragment.setSavedNewsType(SavedNewsListFragment.SavedNewsTypeEnumerator.FLAGGED);

        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable(SavedNewsListFragment.SAVED_NEWS_TYPE_TAG, SavedNewsListFragment.SavedNewsTypeEnumerator.FLAGGED);
            SavedNewsListFragment fragment = new SavedNewsListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            fragment.setActivateOnItemClick(mTwoPane);
        }

        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.VISIBLE);
        }

        selectedNavigationOption = NavigationOption.FLAGGED;
        selectedNavigationOption.setSelectedNews(null);
    }

    /**
     * A health area is a filtered latest-news list, so it counts as the LATEST_NEWS section:
     * switching area, or coming from the unfiltered list, reuses the shown fragment. The area id
     * is cast to int for the fragment.
     */
    @Override
    public void onHealthAreaMenuOptionSelected(HealthArea healthArea) {
        mDrawerLayout.closeDrawers();
        mActionBar.setTitle(healthArea.getName());

        if (selectedNavigationOption.getId() == NavigationOption.LATEST_NEWS.getId()) {
            LatestNewsListFragment fragment = (LatestNewsListFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_container);
            fragment.setHealthArea((int) healthArea.getId());

        } else {
            Bundle arguments = new Bundle();
            arguments.putInt(LatestNewsListFragment.HEALTH_AREA_TAG,
                    (int) healthArea.getId());
            LatestNewsListFragment fragment = new LatestNewsListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            fragment.setActivateOnItemClick(mTwoPane);
        }

        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.VISIBLE);
        }

        selectedNavigationOption = NavigationOption.LATEST_NEWS;
        selectedNavigationOption.setSelectedNews(null);
    }

    /**
     * The settings fragment is created only when coming from another section; choosing it again
     * leaves the shown one in place.
     */
    @Override
    public void onSettingsMenuOptionSelected() {
        mDrawerLayout.closeDrawers();
        mActionBar.setTitle(R.string.lbl_settings);

        if (selectedNavigationOption.getId() != NavigationOption.SETTINGS.getId()) {
            SettingsCommonFragment fragment = new SettingsCommonFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            selectedNavigationOption = NavigationOption.SETTINGS;
        }

        if (mTwoPane) {
            removeDetailFragment();
            // Settings shows no detail, so the container is hidden; the list-section handlers make
            // it visible again.
            findViewById(R.id.news_detail_container).setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as settings, with the about fragment.
     */
    @Override
    public void onAboutMenuOptionSelected() {
        mDrawerLayout.closeDrawers();
        mActionBar.setTitle(R.string.lbl_about_info);

        if (selectedNavigationOption.getId() != NavigationOption.ABOUT.getId()) {
            AboutFragment fragment = new AboutFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, fragment).commit();
            selectedNavigationOption = NavigationOption.ABOUT;
        }

        if (mTwoPane) {
            removeDetailFragment();
            findViewById(R.id.news_detail_container).setVisibility(View.GONE);
        }
    }

    /**
     * Feedback opens its own activity, so section, list and title stay as they were.
     */
    @Override
    public void onFeedbackMenuOptionSelected() {
        mDrawerLayout.closeDrawers();

        Intent intent = new Intent(this, FeedbackActivity.class);
        // Identifies the app by its AlertProducts name and passes the package's version code
        // along.
        intent.putExtra("appEnum", AlertProducts.HealthNews.name());
        intent.putExtra("version", ManifestUtils.getVersionCode(this, this.getPackageName()));
        startActivity(intent);
    }

    /**
     * Called when the activity is destroyed for a configuration change; the returned option is
     * read back through getLastCustomNonConfigurationInstance in the next onCreate. The title
     * stored on it is the helper's current one.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        selectedNavigationOption.setTitle(mActionBar.mDrawerTitle.toString());
        return selectedNavigationOption;
    }

    /**
     * Runs on every start, including a return from a detail activity, and getIntent keeps
     * returning the launch intent, so the branches that show a detail or an error clear its data
     * afterwards to keep the link from being handled again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // check if news should be displayed in separate activity, because it was clicked in a browser
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String url = getIntent().getData().toString();

            if (url != null && url.contains("http://www.news-portal.example/node/")) {
                // The id is everything after the last slash: .../node/1234 gives 1234, while
                // .../node/12?x=1 gives 12?x=1, which fails to parse.
                String idString = url.substring(url.lastIndexOf("/") + 1, url.length());
                long parsedId = 0;
                try {
                    parsedId = Long.parseLong(idString);
                } catch (NumberFormatException e) {
                    // No number after the last slash, e.g. a trailing slash: the link can't open.
                    Toast.makeText(this, R.string.error_opening_news, Toast.LENGTH_SHORT).show();
                    getIntent().setData(null);
                }

                // A parsed id of 0 or below, e.g. .../node/0, opens nothing and shows no error.
                if (parsedId > 0) {
                    Long newsId = parsedId;

                    // Stores the linked item's detail fragment without showing it, as
                    // onNewsSelected does in one pane; the detail activity opens in either pane
                    // mode.
                    if (mDifferentPaneOrientation) {
                        removeDetailFragment();

                        Bundle arguments = new Bundle();
                        arguments.putLong(LatestNewsDetailFragment.NEWS_ID_TAG, newsId);
                        arguments.putBoolean(LatestNewsDetailFragment.SHOW_NAV_CONTROLS, false);
                        LatestNewsDetailFragment fragment = new LatestNewsDetailFragment();
                        fragment.setArguments(arguments);
                        selectedNavigationOption.setSelectedNews(fragment);
                    }

                    Intent detailIntent = new Intent(this, LatestNewsDetailActivity.class);
                    detailIntent.putExtra(LatestNewsDetailFragment.NEWS_ID_TAG, newsId);
                    startActivity(detailIntent);

                    // clear the handled link data
                    getIntent().setData(null);
                }
            } else {
                // Any other link shows an error, once.
                Toast.makeText(this, R.string.error_opening_news, Toast.LENGTH_SHORT).show();
                getIntent().setData(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exitConfirmation, Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main thread's looper, so the reset runs on that thread after
        // 2000 ms; a second press before then exits.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Method to remove detail fragment if it exists...
     */
    private void removeDetailFragment() {
        // Does nothing when the detail container holds no fragment, so callers run it in either
        // pane mode.
        Fragment previousDetail = getSupportFragmentManager().findFragmentById(R.id.news_detail_container);
        if (previousDetail != null) {
            getSupportFragmentManager().beginTransaction().remove(previousDetail).commit();
        }
    }

    /**
     * Forwarding each event keeps the toggle's indicator animated and in step; open and close also
     * switch the title through the helper.
     */
    private class NavigationDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBar.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
            mActionBar.onDrawerClosed();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * Holds the titles for the open and closed drawer. Every write sets both to the same text, and
     * they reach the action bar only through onDrawerOpened and onDrawerClosed.
     */
    private class ActionBarHelper {
        private final ActionBar mActionBar = getSupportActionBar();
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;

        public void init() {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // Starts from the activity title, which onCreate has already set from a retained
            // section.
            mTitle = mDrawerTitle = getTitle();
        }

        public void onDrawerClosed() {
            mActionBar.setTitle(mTitle);
        }

        public void onDrawerOpened() {
            mActionBar.setTitle(mDrawerTitle);
        }

        public void setTitle(CharSequence title) {
            mTitle = mDrawerTitle = title;
        }

        public void setTitle(int title) {
            mTitle = mDrawerTitle = getText(title);
        }
    }
}
