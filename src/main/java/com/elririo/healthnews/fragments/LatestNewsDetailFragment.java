/*
 * Shows one news item in detail. initControls binds the views, and setDetail starts LoadNewsTask.
 * The task reads the id from the fragment arguments and takes the item from the app's news cache,
 * or builds a new LatestNews(id). If the item is not fully loaded it fills it through
 * LatestNewsService, and onPostExecute then writes the text, image and related-news buttons.
 * Previous, next and related buttons each carry a target id in their tag and open a new
 * LatestNewsDetailActivity with it. The favorite and flag menu items only appear after a
 * successful load, and the image reaches the switcher through ImageLoaderListener.
 */
package com.elririo.healthnews.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elririo.common.image.ImageLoader;
import com.elririo.common.news.fragments.AlertNewsBaseNewsDetailFragment;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.services.LatestNewsService;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.common.news.utils.UrlImageParser;
import com.elririo.common.news.utils.Utils;
import com.elririo.common.utils.ScreenUtils;
import com.elririo.healthnews.LatestNewsDetailActivity;
import com.elririo.healthnews.R;
import com.elririo.healthnews.common.HealthNewsApplicationContext;
import com.elririo.healthnews.provider.SavedNewsHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

public class LatestNewsDetailFragment extends AlertNewsBaseNewsDetailFragment implements ViewSwitcher.ViewFactory {

	/**
	 * Argument keys for this fragment; NEWS_ID_TAG is also the Intent extra key used when opening
	 * another item.
	 */
	public static final String NEWS_ID_TAG = "NEWS_ID_TAG";
	public static final String SAVED_NEWS_TAG = "SAVED_NEWS_ID_TAG";
	public static final String SHOW_NAV_CONTROLS = "SHOW_NAV_CONTROLS_TAG";

    /**
     * Static, so every instance shares this full-style date format for the default locale.
     */
    private static DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
	private ImageSwitcher iSwitcher;
	private LinearLayout relatedNewsContainer;

    private TextView teaser;
    private TextView title;
    private TextView date;
    private TextView body;

    /**
     * Kept so onStop can cancel a load that is still running.
     */
    private LoadNewsTask loadNewsTask = null;
	/**
	 * Read from the arguments in onActivityCreated and again in doInBackground; 0 means no id was
	 * given.
	 */
	private long id = 0;
    /**
     * Null until doInBackground assigns it from the cache or a new LatestNews.
     */
    private LatestNews news;
    /**
     * Passed on to SavedNewsHelper when the favorite or flag option is toggled.
     */
    private boolean savedNews = false;
	private ImageLoader mImageLoader;
	/**
	 * Recreated in onAttach and replaced in onDetach by a listener holding null, so image
	 * callbacks after detaching change nothing.
	 */
	private ImageLoaderListener mOnImageLoadedListener = new ImageLoaderListener(this);

    private OnClickListener onShowPreviousNews = new OnClickListener() {

        @Override
        public void onClick(View v) {
           // A hidden button has no neighbour; a visible one holds the neighbour's id as a Long
           // tag set in onActivityCreated.
           if(v.getVisibility() != View.VISIBLE){
                return;
            }
            // The current activity is replaced rather than stacked: the new one starts, this one
            // finishes, and the slide runs from the left to read as going back.
            Intent intent = new Intent(LatestNewsDetailFragment.this.getActivity().getBaseContext(),LatestNewsDetailActivity.class);
            long newsIdAux = (Long)v.getTag();
			intent.putExtra(NEWS_ID_TAG,newsIdAux);
			startActivity(intent);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			getActivity().finish();
        }
    };

    private OnClickListener onShowNextNews = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getVisibility() != View.VISIBLE){
                return;
            }
            Intent intent = new Intent(LatestNewsDetailFragment.this.getActivity().getBaseContext(),LatestNewsDetailActivity.class);
            long newsIdAux = (Long)v.getTag();
			intent.putExtra(NEWS_ID_TAG,newsIdAux);
			startActivity(intent);
			// Same as the previous handler but with the app's own right-to-left slide, so it reads
			// as going forward.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			getActivity().finish();
        }
    };

    private OnClickListener onShowRelatedNews = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getVisibility() != View.VISIBLE){
                return;
            }
            // Unlike previous and next, the current activity stays open, so Back returns to this
            // item.
            Intent intent = new Intent(LatestNewsDetailFragment.this.getActivity().getBaseContext(),LatestNewsDetailActivity.class);
            long newsIdAux = (Long)v.getTag();
			intent.putExtra(NEWS_ID_TAG,newsIdAux);
			startActivity(intent);
        }
    };

    private OnClickListener onShare = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // The subject is the title. The text is the title followed by lbl_see_more_link
            // formatted with the same link that getLinkNews builds.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    news.getTitle()
                            + getString(R.string.lbl_see_more_link, news.getLink() + news.getId()));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_share_on)));
        }
    };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        LinearLayout shareButton = (LinearLayout)getView().findViewById(R.id.share_news);
        shareButton.setOnClickListener(onShare);

		Bundle extras = getArguments();
        // getLong returns 0 when the key is missing.
        id = extras.getLong(NEWS_ID_TAG);
        savedNews = extras.getBoolean(SAVED_NEWS_TAG,false);
        // Navigation is shown unless the caller passes false explicitly.
        boolean showNatigationControls = extras.getBoolean(SHOW_NAV_CONTROLS,true);
        // Neighbours of this id in the cached list; either one is null at the ends of the list.
        LatestNews previousNews = mAppContext.getAlertNewsCache().getPreviousNewsByCurrentNewsId(id);
        LatestNews nextNews = mAppContext.getAlertNewsCache().getNextNewsByCurrentNewsId(id);

        Button previousButton = (Button)getView().findViewById(R.id.btn_previous_news);
        if(previousNews != null) {
            previousButton.setText(previousNews.getTitle());
            previousButton.setTag(previousNews.getId());
            previousButton.setOnClickListener(onShowPreviousNews);
        }else{
            previousButton.setVisibility(View.INVISIBLE);
        }
        Button nextButton = (Button)getView().findViewById(R.id.btn_next_news);
        if(nextNews != null) {
            nextButton.setText(nextNews.getTitle());
            nextButton.setTag(nextNews.getId());
            nextButton.setOnClickListener(onShowNextNews);
        }else{
            nextButton.setVisibility(View.INVISIBLE);
        }

        // The whole navigation block is removed when there is neither neighbour or the caller
        // turned navigation off.
        if ((nextNews == null && previousNews == null) || !showNatigationControls) {
            getView().findViewById(R.id.other_news).setVisibility(View.GONE);
        }

        Button seeSourceButton = (Button)getView().findViewById(R.id.see_source);
        seeSourceButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the item's link (link prefix plus id) in whatever app handles ACTION_VIEW.
                browserIntent.setData(Uri.parse(getLinkNews()));
                startActivity(browserIntent);
            }
        });

		setHasOptionsMenu(true);
        // Retaining the instance keeps news and loadNewsTask across configuration changes.
        setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Until the item is loaded the menu items are left as inflated; onPostExecute invalidates
		// the menu so this runs again afterwards.
		if (news == null || !news.isFullyLoaded())
			return;
		MenuItem item;
		if (news.isFavorite()) {
			item = menu.findItem(R.id.menu_favorite).setIcon(
					R.drawable.ic_menu_favorite_enabled);
		} else {
			item = menu.findItem(R.id.menu_favorite).setIcon(
					R.drawable.ic_menu_favorite_disabled);
		}
		setItemIconColor(item, R.color.health_news_actionbar_text_color);
		item.setVisible(true);

		if (news.isFlagged()) {
			item = menu.findItem(R.id.menu_flag).setIcon(
					R.drawable.ic_menu_flag_enabled);
		} else {
			item = menu.findItem(R.id.menu_flag).setIcon(
					R.drawable.ic_menu_flag_disabled);
		}
		setItemIconColor(item, R.color.health_news_actionbar_text_color);
		item.setVisible(true);
	}

	private void setItemIconColor(MenuItem item, int resourceId) {

		// wrap gives a drawable that DrawableCompat can tint on older API levels too, so it must
		// be set back on the item.
		Drawable icon = DrawableCompat.wrap(item.getIcon());

		DrawableCompat.setTint(icon,
				ContextCompat.getColor(getContext(), resourceId));
		item.setIcon(icon);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_favorite) {
			// After toggling, the menu is invalidated so onPrepareOptionsMenu redraws the icon in
			// its new state.
			SavedNewsHelper.selectNewsFavoriteOption(
					(HealthNewsApplicationContext) mAppContext, news,
					savedNews);
			getActivity().supportInvalidateOptionsMenu();
			return true;
		} else if (itemId == R.id.menu_flag) {
			SavedNewsHelper.selectNewsFlaggedOption(
					(HealthNewsApplicationContext) mAppContext, news,
					savedNews);
			getActivity().supportInvalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The loader belongs to the application object, so it outlives this fragment.
		mImageLoader = ((HealthNewsApplicationContext) activity
				.getApplicationContext()).getImageLoader();
		mOnImageLoadedListener = new ImageLoaderListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mImageLoader = null;
		mOnImageLoadedListener = new ImageLoaderListener(null);
	}

    @Override
    protected void setDefaultTitleText() {
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.latest_news_detail, container,
                false);
    }

    @Override
    protected String getTitleNews() {
        return news.getTitle();
    }

    @Override
    protected String getLinkNews() {
        // The link is the stored prefix followed directly by the numeric id; for example, link "L"
        // and id 42 give "L42".
        return news.getLink() + news.getId();
    }

    @Override
    protected void setNormalFontSize() {
        // Sizes are raw pixels from dimension resources, so setTextSize applies them without
        // scaling. changeFontSize(false) records the choice in the app context.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_small_title));
        teaser.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_small_subtitle));
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_small_date));
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_small_body));
        mAppContext.changeFontSize(false);
    }

    @Override
    protected void setLargerFontSize() {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_large_title));
        teaser.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_large_subtitle));
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_large_date));
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_detail_text_large_body));
        mAppContext.changeFontSize(true);
    }

    @Override
    protected void initControls() {
        teaser = (TextView) getView().findViewById(R.id.teaser);
        title = (TextView) getView().findViewById(R.id.title_news);
        date = (TextView) getView().findViewById(R.id.date);
        body = (TextView) getView().findViewById(R.id.body);

        iSwitcher = (ImageSwitcher) getView().findViewById(R.id.image);
        // The factory must be set before setImageResource so the switcher has ImageView children;
        // the placeholder stays until the real image loads.
        iSwitcher.setFactory(this);
        iSwitcher.setImageResource(R.drawable.alert_img);

        relatedNewsContainer = (LinearLayout) getView().findViewById(R.id.related_news_container);
    }

    @Override
    protected void setDetail() {
        loadNewsTask = new LoadNewsTask();
		loadNewsTask.execute();
    }

    private void setRelatedNews(){
        // A null or empty related list hides the container.
        if(news.getRelatedNews() != null && news.getRelatedNews().size() != 0){
            relatedNewsContainer.setVisibility(View.VISIBLE);
            View vSep = null;
            for(LatestNews newsRelated: news.getRelatedNews()){
                // A divider goes before every button except the first. Three related items give
                // button, divider, button, divider, button.
                if(vSep != null){
                    relatedNewsContainer.addView(vSep);
                    // The params only exist after addView, which assigns
                    // LinearLayout.LayoutParams; the divider gets 8dp side margins and a height of
                    // 2 px.
                    LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)vSep.getLayoutParams();
					int px = (int)ScreenUtils.getPixelsFromDp(8,getResources().getDisplayMetrics());
                    params.setMargins(px,0,px,0);
                    params.height = 2;
                    vSep.setLayoutParams(params);
                }
                Button b = (Button)getActivity().getLayoutInflater().inflate(R.layout.latest_news_detail_related_news_row,null);
                b.setText(Utils.fromHtml(newsRelated.getTitle()));
                b.setTag(newsRelated.getId());
                b.setOnClickListener(onShowRelatedNews);
                relatedNewsContainer.addView(b);
                // Inflated now but only added on the next pass, so no divider trails the last
                // button.
                vSep = getActivity().getLayoutInflater().inflate(R.layout.generic_divider,null);
            }
        }else{
            relatedNewsContainer.setVisibility(View.GONE);
        }
    }

	protected class LoadNewsTask extends AsyncTask<Void, Void, ServiceResultEnum> {
		@Override
		protected void onPreExecute() {
			switchResultLayout(ServiceResultEnum.LOADING);
		}

		@Override
		protected ServiceResultEnum doInBackground(Void... params) {
			Bundle bundle = getArguments();
			if (bundle == null)
				return ServiceResultEnum.ERROR;
			try {
				// A missing argument reads as 0, which the next check rejects.
				id = bundle.getLong(NEWS_ID_TAG);
				// Rejects a missing id (0) and also Integer.MAX_VALUE.
				if (id == 0 || id == Integer.MAX_VALUE) {
                    return ServiceResultEnum.ERROR;
				}
				// The cache is tried first. Otherwise an empty LatestNews with only the id is
				// filled by fillLatestNews, whose result decides OK or ERROR.
				news = mAppContext.getAlertNewsCache().getLatestNewsByID(id);
                if(news == null){
                    news = new LatestNews(id);
                }
				if (!news.isFullyLoaded())
					return LatestNewsService.fillLatestNews(getActivity(), news);
				else
					return ServiceResultEnum.OK;
			} catch (Throwable e) {
				Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(e));
				return ServiceResultEnum.ERROR;
			}
		}

		@Override
		protected void onPostExecute(ServiceResultEnum result) {
            // The fragment may have been detached during the load; in that case no views are
            // touched.
            if(getActivity() == null){
                return;
            }
            try {
                if(result ==  ServiceResultEnum.OK){
                    // The teaser is HTML turned into plain text and trimmed.
                    teaser.setText(Utils.fromHtml(news.getSubtitle()).toString().trim());
                    // The formatted date is followed directly by the specialties string, with no
                    // separator added here.
                    date.setText(df.format(news.getDate()) + news.getSpecialtiesAsString());
                    title.setText(Utils.fromHtml(news.getTitle()));

                    // The parser is bound to the body view and resolves images inside the HTML
                    // body.
                    UrlImageParser p = new UrlImageParser(body, mAppContext);
                    body.setText(Utils.fromHtmlWithParser(news.getBody(), p));

                    // There are three cases. A bitmap already on the item is shown at once.
                    // Otherwise the loader fetches the URL, with alert_img as placeholder and size
                    // 320, and reports to the listener. With no URL the switcher is hidden.
                    if (news.getImageUrl() != null) {
                        if (news.getImage() != null) {
                            mOnImageLoadedListener.onImageLoaded(null, news.getImage());
                        } else if (mImageLoader != null) {
                            // A throwaway ImageView is passed because the result reaches the
                            // switcher through the listener, not through that view.
                            mImageLoader.DisplayImage(news.getImageUrl(), new ImageView(getActivity()),
                                    R.drawable.alert_img, 320, mOnImageLoadedListener);
                        }
                    } else {
                        iSwitcher.setVisibility(View.GONE);
                    }
                    // The item is marked read only after it has been displayed successfully.
                    news.setUnread(false);
                    setRelatedNews();
                    // news is now fully loaded, so the redrawn menu shows favorite and flag.
                    getActivity().supportInvalidateOptionsMenu();
                    switchResultLayout(ServiceResultEnum.OK);
                }else{
                    switchResultLayout(ServiceResultEnum.ERROR);
                }
            }catch(Throwable e){
                Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(e));
                switchResultLayout(ServiceResultEnum.ERROR);
            }
		}
	}

	@Override
	public View makeView() {

		// The ImageSwitcher calls makeView for its child views; each child fills the switcher and
		// adjusts its bounds to the image.
		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return imageView;
	}


	@Override
	public void onStop() {
		// cancel(true) interrupts doInBackground; a cancelled AsyncTask never runs onPostExecute,
		// so no views are updated after stop.
		if (loadNewsTask != null)
			loadNewsTask.cancel(true);
		super.onStop();
	}

	@Override
	protected int getServiceResultResId() {
		return R.id.service_result;
	}

    private static class ImageLoaderListener implements ImageLoader.OnImageLoadedListener {

        /**
         * Weak so a pending image load does not keep a detached fragment alive.
         */
        private WeakReference<LatestNewsDetailFragment> mFragment;

        private ImageLoaderListener(LatestNewsDetailFragment fragment) {
            mFragment = new WeakReference<LatestNewsDetailFragment>(fragment);
        }

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
            LatestNewsDetailFragment fragment = mFragment.get();
            // The bitmap is applied only while the fragment is attached and has a switcher. It is
            // also stored on news, so a later display uses it without fetching again.
            if (fragment != null && fragment.isAdded() && fragment.iSwitcher != null) {
                Drawable drawable = new BitmapDrawable(fragment.getResources(), bitmap);
                fragment.iSwitcher.setImageDrawable(drawable);
                fragment.news.setImage(bitmap);
            }
        }
    }
}
