/*
 * Hosts framework preferences inside a support-library fragment. addPreferencesFromResource
 * inflates XML into one PreferenceScreen, and bindPreferences attaches that screen to the
 * fragment's ListView. The two can happen in either order: preferences added in onCreate, before
 * the view exists, are bound in onViewCreated, and preferences added after the view exists are
 * bound at once.
 */
package com.elririo.common.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A support-library fragment that shows framework preferences as a list; a click on a row reaches
 * its preference. Values are kept in the app's default shared preferences.
 */
public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;

	public void addPreferencesFromResource(int preferencesResId) {
		// The manager is created on the first call only, so later calls add to the same screen.
		if (mPreferenceManager == null)
			mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		// Passing the current screen as the root merges the new resource into it; on the first
		// call it is null, so a new screen is made.
		mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
		bindPreferences();
	}

	public Preference findPreference(CharSequence key) {
		// Null until a resource has been added.
		return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The root view is this ListView itself, which bindPreferences relies on when it casts
		// getView().
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindPreferences();
	}

	private void bindPreferences() {
		// Needs both the screen and the view, so whichever comes last does the binding.
		if (mPreferenceScreen != null && getView() != null)
			mPreferenceScreen.bind((ListView) getView());
	}
}
