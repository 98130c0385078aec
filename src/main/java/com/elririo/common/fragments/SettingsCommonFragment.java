package com.elririo.common.fragments;

import android.os.Bundle;

import com.elririo.healthnews.R;

/**
 * The settings screen: the language row and the anonymous statistics switch.
 */
public class SettingsCommonFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_common);
	}
}
