/*
 * Switches a list screen between loading, message and content states by changing the visibility of
 * views found under a root view. These are the empty view, a loading progress view, and an
 * error-or-no-results panel whose label shows network, no-results or service-error text. Each
 * method looks the views up again on every call.
 */
package com.elririo.common.utils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elririo.healthnews.R;

/**
 * Static class for managing layouts
 */
public class LayoutUtils {
	
	/**
	 * Hides the empty view, for showing nothing as soon as on screen stuff is loaded.
	 */
	public static void baseListSetAllScreenInvisible(View rootView) {
		// Only the empty view changes; the loading view and the message panel keep whatever
		// visibility they had.
		rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
	}
	
	/**
	 * The three message methods differ only in the label text. Each shows the panel and hides the
	 * loading view, but leaves the empty view as it was.
	 */
	public static void baseListEnableNetworkUnavailable(View rootView) {
		View view = getServiceErrorOrNoResultsView(rootView);
		view.setVisibility(View.VISIBLE);
		TextView label = (TextView) view.findViewById(R.id.error_or_no_results_label);
		label.setText(R.string.lbl_network_unavailable);

		View loading = getLoadingView(rootView);
		loading.setVisibility(View.GONE);
	}
	
	public static void baseListEnableNoResultWereFound(View rootView) {
		View view = getServiceErrorOrNoResultsView(rootView);
		view.setVisibility(View.VISIBLE);
		TextView label = (TextView) view.findViewById(R.id.error_or_no_results_label);
		label.setText(R.string.lbl_no_results);

		View loading = getLoadingView(rootView);
		loading.setVisibility(View.GONE);
	}
	
	public static void baseListEnableServiceError(View rootView) {
		View view = getServiceErrorOrNoResultsView(rootView);
		view.setVisibility(View.VISIBLE);
		TextView label = (TextView) view.findViewById(R.id.error_or_no_results_label);
		label.setText(R.string.lbl_service_error);

		View loading = getLoadingView(rootView);
		loading.setVisibility(View.GONE);
	}
	
	public static void baseListEnableLoading(View rootView) {
		// Shows the empty view again, undoing baseListSetAllScreenInvisible, before hiding the
		// panel and showing the loading view.
		rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		View view = getServiceErrorOrNoResultsView(rootView);
		view.setVisibility(View.GONE);
		View loading = getLoadingView(rootView);
		loading.setVisibility(View.VISIBLE);
	}
	
	private static View getLoadingView(View rootView) { 
		return rootView.findViewById(R.id.loading_progress);
	}
	
	private static View getServiceErrorOrNoResultsView(View rootView) { 
		return rootView.findViewById(R.id.error_or_no_results);
	}

	public static void baseListSetBtnRefreshOnClickListener(View rootView, View.OnClickListener listener) {
		// The view with this id is cast to Button, so it must be a Button.
		Button refreshBtn = (Button) rootView.findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(listener);
	}
}
