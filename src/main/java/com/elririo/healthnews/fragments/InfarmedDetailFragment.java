/*
 * Shows one Infarmed item, found by id in the application's news cache, by loading its link in a
 * WebView and switching among no-result, loading and error overlays. The order matters:
 * onCreateView inflates the layout, then onActivityCreated reads the id, binds the views in
 * initControls, looks the item up and loads it in setDetail, and finally sets the title from the
 * item's alert type. The fields news and id are shared by these steps and by the share listener,
 * which sends the item's title and link.
 */
package com.elririo.healthnews.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elririo.common.news.common.AlertNewsApplicationContext;
import com.elririo.common.news.model.Infarmed;
import com.elririo.common.news.model.InfarmedAlertEnumerator;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.healthnews.R;

import java.text.DateFormat;

public class InfarmedDetailFragment extends Fragment {

    public static final String INFARMED_ALERT_ID_TAG = "INFARMED_ALERT_ID_TAG";
    private static DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);

    /**
     * These views are bound in initControls, and switchResultLayout dereferences them.
     * initControls must therefore run before any result state is set.
     */
    protected View noResultsView;
    protected View loadingView;
    protected View errorView;
    protected WebView webview;
    protected AlertNewsApplicationContext mAppContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return getContentView(inflater, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mAppContext = (AlertNewsApplicationContext) getActivity().getApplicationContext();

        // getLong returns 0 when the argument is missing, and that 0 is then used for the lookup.
        id = getArguments().getLong(INFARMED_ALERT_ID_TAG);

        initControls();
        setDetail();

        // Runs once setDetail has found the item, so the title names its kind.
        setDefaultTitleText();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * Get content view resource
     *
     * @return content view resource
     */
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.infarmed_details_webview, container, false);
    }

    /**
     * Set default actionbar title (according to screen/fragment context)
     */
    protected void setDefaultTitleText() {

        // Nothing happens while detached or before an item is found, which is why this runs after
        // setDetail.
        if (getActivity() == null || news == null) return;

        // A null alert type is treated as a news item. Quality and security alerts get their own
        // titles, and any other type falls back to the generic Infarmed title.
        if (news.getAlertType() == null) {
            getActivity().setTitle(R.string.lbl_infarmed_news_detail_title);
        } else if (news.getAlertType().equals(InfarmedAlertEnumerator.QUALITY_ALERT)) {
            getActivity().setTitle(R.string.lbl_infarmed_quality_alerts_detail_title);
        } else if (news.getAlertType().equals(InfarmedAlertEnumerator.SECURITY_ALERT)) {
            getActivity().setTitle(R.string.lbl_infarmed_security_alerts_detail_title);
        } else {
            getActivity().setTitle(R.string.lbl_infarmed);
        }
    }

    /**
     * Get Title
     *
     * @return title
     */
    protected String getTitleNews() {
        // This getter and getLinkNews dereference news directly, so they are only valid after
        // setDetail has found an item.
        return news.getTitle();
    }

    /**
     * Get Link
     *
     * @return link
     */
    protected String getLinkNews() {
        return news.getLink();
    }

    protected int getServiceResultResId() {
        // Default resource id
        return R.id.service_result;
    }

    /**
     * Initialize controllers
     */
    protected void initControls() {

        // getView is non-null only after onCreateView has returned, and the inflated layout must
        // contain each id looked up here. Pinch zoom is enabled while the on-screen zoom buttons
        // stay hidden.
        webview = (WebView) getView().findViewById(R.id.infarmed_detail_webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);


        noResultsView = getView().findViewById(R.id.no_results);
        loadingView = getView().findViewById(R.id.loading_progress);
        errorView = getView().findViewById(R.id.service_error);
        // onShare is a field initializer, so it is already assigned when this runs.
        getView().findViewById(R.id.share_news).setOnClickListener(onShare);
        // When a page finishes, a script hides the first element with class contact-ribbon, and
        // the overlays then switch to OK. The switch is Java code, so it still happens if the page
        // has no such element.
        WebViewClient wv = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:document.getElementsByClassName('contact-ribbon')[0].style.visibility='hidden';");
                switchResultLayout(ServiceResultEnum.OK);
            }
        };
        webview.setWebViewClient(wv);

    }

    /**
     * Change Gui according to the service result.
     *
     * @param sre service result
     */
    protected void switchResultLayout(ServiceResultEnum sre) {

        // OK uses GONE, which removes the overlays from layout. The other states use INVISIBLE,
        // which keeps their space. Unknown values leave the views unchanged.
        switch (sre) {
            case OK:
                noResultsView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;

            case ERROR:
                noResultsView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                break;

            case LOADING:
                noResultsView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                break;

            case NO_RESULT:
                noResultsView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                break;

            default:

        }

    }


    private Infarmed news;
    private long id = 0;

    protected void setDetail() {

        // When the cache or its list is null, ERROR is shown, and the getById call below then
        // throws. The empty catch swallows that, so ERROR stays visible.
        if (mAppContext.getAlertNewsCache() == null || mAppContext.getAlertNewsCache().getInfarmedList() == null) {
            switchResultLayout(ServiceResultEnum.ERROR);
        }
        // No item for id shows the no-result state. Any other failure here ends in the empty
        // catch, and the result layout then stays as last set.
        try {
            news = mAppContext.getAlertNewsCache().getInfarmedList().getById(id);
            if (news == null) {
                switchResultLayout(ServiceResultEnum.NO_RESULT);
                return;
            }
            // The item is marked read on the cached object itself, so other readers of the cache
            // see the change.
            news.setUnread(false);

            // JavaScript is enabled before the load, so page scripts run, and so does the script
            // injected in onPageFinished.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(news.getLink());

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            // The subtitle is set only when there is both an action bar and a non-null link.
            if (actionBar != null && news.getLink() != null) {
                actionBar.setSubtitle(news.getLink());
            }

        } catch (Throwable ex) {
        }
    }

    View.OnClickListener onShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored while the view is not visible or no item was found.
            if (view.getVisibility() != View.VISIBLE || news == null)
                return;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            // The id is appended directly to the link before formatting. For example, link "L" and
            // id 42 give "L42", and the formatted text follows the title with no separator added.
            shareIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + getString(R.string.lbl_see_more_link, news.getLink() + news.getId()));

            // The chooser lets the user pick a target app for each share.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_share_on)));
        }
    };

}
