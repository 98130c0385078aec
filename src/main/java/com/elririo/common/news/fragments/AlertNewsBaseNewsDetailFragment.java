/*
 * Fragment form of the news detail screen. The subclass supplies the content view in onCreateView.
 * Once that view exists, onActivityCreated runs the title, overlay lookup, controls and detail
 * hooks, then applies the stored font size. switchResultLayout toggles the overlay's three
 * children. The font menu item flips a flag kept by this fragment and retints its icon; these menu
 * callbacks run only after setHasOptionsMenu(true) has been called for the fragment.
 */
package com.elririo.common.news.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elririo.common.news.common.AlertNewsApplicationContext;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.healthnews.R;

public abstract class AlertNewsBaseNewsDetailFragment extends Fragment {
	
	protected FrameLayout mServiceResult;
	protected View noResultsView;
	protected View loadingView;
	protected View errorView;
	protected AlertNewsApplicationContext mAppContext;
	/**
	 * true means normal size; onActivityCreated overwrites it from the saved preference.
	 */
	private boolean mSmallFont = true;
	
	protected abstract String getTitleNews();
	protected abstract int getServiceResultResId();
	protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);
	protected abstract void setDefaultTitleText();
	protected abstract void initControls();
	protected abstract void setDetail();
	protected abstract void setNormalFontSize();
	protected abstract void setLargerFontSize();
	protected abstract String getLinkNews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// getView() later returns this view, and initServiceLayoutContentView searches it for the
		// overlay.
		return getContentView(inflater,container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		// Requires the app's application class to be AlertNewsApplicationContext, or the cast
		// throws.
		mAppContext = (AlertNewsApplicationContext) getActivity().getApplicationContext();
		
		setDefaultTitleText();
		// Works here because onActivityCreated runs after onCreateView, so getView() is non-null.
		// The frame must hold no_results, loading_progress and service_error.
		initServiceLayoutContentView();
		initControls();
		setDetail();

		// Preference false (the default) gives mSmallFont true, so setNormalFontSize runs.
		mSmallFont = !mAppContext.isFontSizeLarge();
		setFontSize();
	}

	private void initServiceLayoutContentView() {
		mServiceResult = (FrameLayout)getView().findViewById(getServiceResultResId());
		noResultsView = mServiceResult.findViewById(R.id.no_results);
		loadingView = mServiceResult.findViewById(R.id.loading_progress);
		errorView = mServiceResult.findViewById(R.id.service_error);
	}
	
	protected void setFontSize(){
		if(mSmallFont) setNormalFontSize(); else setLargerFontSize();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);		
		inflater.inflate(R.menu.news_detail_menu, menu);
		// findItem returns null if the menu lacks font_size; setOptionMenuIconFontSize returns
		// early in that case.
		setOptionMenuIconFontSize(menu.findItem(R.id.font_size));
	}
	
	private void setOptionMenuIconFontSize(MenuItem item){
		if(item == null) return;
		// Large font shows the "up" icon and normal font shows the "down" icon.
		if(!mSmallFont)
			item.setIcon(R.drawable.menu_font_size_up);
		else
			item.setIcon(R.drawable.menu_font_size_down);

		// The icon is wrapped so the tint works on older API levels; the tinted wrapper replaces
		// the icon.
		Drawable menuIconDrawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(menuIconDrawable, ContextCompat.getColor(getContext(), R.color.health_news_actionbar_text_color));
		item.setIcon(menuIconDrawable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();

		if(menuId == R.id.font_size){
			// The flag changes only for this fragment; returning true consumes the event.
			mSmallFont = !mSmallFont;
			setFontSize();
			setOptionMenuIconFontSize(item);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * OK hides the frame with GONE; every other state shows the frame with one child VISIBLE and
	 * the rest INVISIBLE.
	 */
	protected void switchResultLayout(ServiceResultEnum sre) {
		switch (sre) {
		case OK:
			mServiceResult.setVisibility(View.GONE);
			break;
		case ERROR:
			mServiceResult.setVisibility(View.VISIBLE);
			noResultsView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case LOADING:
			mServiceResult.setVisibility(View.VISIBLE);
			noResultsView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			break;
		case NO_RESULT:
			mServiceResult.setVisibility(View.VISIBLE);
			noResultsView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
