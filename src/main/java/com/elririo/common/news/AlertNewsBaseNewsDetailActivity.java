/*
 * Base screen for one news item, which subclasses fill in through abstract hooks. onCreate runs
 * the hooks in a fixed order: content view, default title, lookup of the service-result overlay,
 * controls, then detail. It then applies the stored font-size preference. The overlay frame holds
 * no-results, loading and error child views, and switchResultLayout shows one of them or hides the
 * frame. The font menu item flips a flag kept by this screen alone, reapplies the sizes and swaps
 * its tinted icon. On Lollipop and later the status bar is colored.
 */
package com.elririo.common.news;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elririo.common.news.common.AlertNewsApplicationContext;
import com.elririo.common.news.services.ServiceResultEnum;
import com.elririo.healthnews.R;

public abstract class AlertNewsBaseNewsDetailActivity extends AppCompatActivity {
	
	protected FrameLayout mServiceResult;
	protected View noResultsView;
	protected View loadingView;
	protected View errorView;
	protected AlertNewsApplicationContext mAppContext;
	/**
	 * true means normal size; onCreate overwrites it from the saved preference before any font
	 * hook runs.
	 */
	private boolean mSmallFont = true;
	
	protected abstract String getTitleNews();
	protected abstract int getServiceResultResId();
	protected abstract void mySetContentView();
	protected abstract void setDefaultTitleText();
	protected abstract void initControls();
	protected abstract void setDetail();
	protected abstract void setNormalFontSize();
	protected abstract void setLargerFontSize();
	protected abstract String getLinkNews();

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		mAppContext = (AlertNewsApplicationContext) getApplicationContext();
		
		// Must come before initServiceLayoutContentView, because the overlay is found with
		// findViewById on the layout this call inflates.
		mySetContentView();
		setDefaultTitleText();
		initServiceLayoutContentView();
		initControls();
		setDetail();

		// Example: with "fontSizeLarge" unset, isFontSizeLarge returns false, so mSmallFont
		// becomes true and setNormalFontSize runs.
		mSmallFont = !mAppContext.isFontSizeLarge();
		setFontSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with this flag set; both calls need API 21,
            // hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.health_news_color_darker));
        }
	}
	
	private void initServiceLayoutContentView(){
		// The overlay must contain children with ids no_results, loading_progress and
		// service_error; a missing one leaves its field null, and switchResultLayout then fails
		// when it sets that view's visibility.
		mServiceResult = (FrameLayout)findViewById(getServiceResultResId());
		noResultsView = mServiceResult.findViewById(R.id.no_results);
		loadingView = mServiceResult.findViewById(R.id.loading_progress);
		errorView = mServiceResult.findViewById(R.id.service_error);
	}
	
	protected void setFontSize(){
		if(mSmallFont) setNormalFontSize(); else setLargerFontSize();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news_detail_menu, menu);
		setOptionMenuIconFontSize(menu.findItem(R.id.font_size));
		return true;
	}
	
	private void setOptionMenuIconFontSize(MenuItem item){
		if(item == null) return;
		// Large font shows the "up" icon and normal font shows the "down" icon, so the icon tracks
		// the current state.
		if(!mSmallFont)
			item.setIcon(R.drawable.menu_font_size_up);
		else
			item.setIcon(R.drawable.menu_font_size_down);
		
		// The icon is wrapped so DrawableCompat can tint it on older API levels, and the wrapped
		// drawable is set back on the item so the tint is what appears.
		Drawable menuIconDrawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(menuIconDrawable, ContextCompat.getColor(this, R.color.health_news_actionbar_text_color));
		item.setIcon(menuIconDrawable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();

		if(menuId == R.id.font_size){
			// Returning true marks the event as handled; other items fall through to the
			// superclass.
			mSmallFont = !mSmallFont;
			setFontSize();
			setOptionMenuIconFontSize(item);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
		
	/**
	 * OK hides the whole frame with GONE so it takes no layout space. Each other state keeps the
	 * frame visible with one child VISIBLE and the other two INVISIBLE.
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
	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
}
