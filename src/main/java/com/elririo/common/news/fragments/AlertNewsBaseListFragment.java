/*
 * Base list fragment that resets itself once its activity exists. It takes the shared application
 * context, clears the adapter, and then calls the subclass hooks for the empty state, the loading
 * state and list setup, in that order.
 */
package com.elririo.common.news.fragments;

import android.os.Bundle;

import com.elririo.common.fragments.BaseListFragment;
import com.elririo.common.news.common.AlertNewsApplicationContext;

public abstract class AlertNewsBaseListFragment extends BaseListFragment {
	
	protected abstract void showNoResultFound();
	protected abstract void showLoadingProcessingService();
	protected abstract void showErrorProcessingService();
	protected abstract void showNoScreen();
	protected abstract void initializeList();
	
	protected AlertNewsApplicationContext mAppContext;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The application class must be AlertNewsApplicationContext, or this cast throws
		// ClassCastException.
		mAppContext = (AlertNewsApplicationContext) getActivity().getApplicationContext();
		init();
	}

	private void init() {
		// inicializing
		setListAdapter(null);
		showNoResultFound();
		// Runs after showNoResultFound, so loading is the last state applied before initializeList
		// starts its work.
		showLoadingProcessingService();
		initializeList();
	}
}
