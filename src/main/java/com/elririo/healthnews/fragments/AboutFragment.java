/*
 * Builds the About screen from a preference XML and attaches a click handler to each of five
 * entries. Two entries open web pages in a browser, one opens the Infarmed site, one shows terms
 * rendered from a raw HTML resource in a dialog, and one shows a version dialog. The version text
 * is formatted in onActivityCreated and stored in mVersion, which the version handler later reads.
 * onCreate also colours the status bar and the action bar.
 */
package com.elririo.healthnews.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elririo.common.fragments.PreferenceFragment;
import com.elririo.common.utils.ManifestUtils;
import com.elririo.healthnews.R;
import com.elririo.healthnews.common.HealthNewsApplicationContext;
import com.elririo.healthnews.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutFragment extends PreferenceFragment {

    public static final String DISCLAMER_URL_TAG = "DISCLAMER_URL_TAG";
    public static final String DISCLAMER_RAW_RES_ID_TAG = "DISCLAMER_RES_ID_TAG";

    private String mVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.about_common);
        // Add 'Development' item click listener opening the company website
        Preference ackPref = findPreference(getString(R.string.about_development));
        // Each key looked up here must exist in about_common, because the result is used without a
        // null check. The view passed to each handler is not read by any of them.
        ackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                aboutDevelopmentClick(getView(), true);
                return true;
            }
        });
        // Add 'About' item click listener opening the health portal page
        ackPref = findPreference(getString(R.string.lbl_about_alert));
        ackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                aboutDevelopmentClick(getView(), false);
                return true;
            }
        });

        // Add 'Infarmed' item click listener opening the Infarmed website
        ackPref = findPreference(getString(R.string.lbl_infarmed));
        ackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                infarmedClick(getView());
                return true;
            }
        });

        // Add 'Terms&Conditions' item with detailed ACKNOWLEDGEMENT page click listener
        ackPref = findPreference(getString(R.string.about_terms_conditions));
        ackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ackClickHandler(getView());
                return true;
            }
        });

        // Add 'Version' item with detailed version information click listener
        ackPref = findPreference(getString(R.string.about_version));
        ackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                versionClickHandler(getView());
                return true;
            }
        });

        // Because the instance is retained, the fragment object and its mVersion field survive
        // configuration changes such as rotation.
        setRetainInstance(true);

        // This cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // setStatusBarColor exists only from API 21. The bar colour takes effect only while the
        // window draws the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.health_news_color_darker));
        }

        // The action bar is null when the activity's theme has none, and in that case only the
        // status bar gets coloured.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.health_news_color)));
        }

    }

    /**
     * Opens the company website or the health portal page in a browser
     *
     * @param view
     * @param url true for the company website, false for the health portal page
     */
    public void aboutDevelopmentClick(View view, boolean url) {
        // If no installed app handles ACTION_VIEW for the address, startActivity throws
        // ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((url) ? "https://www.vendor.example" : "https://www.vendor.example/pt/health-portal"));
        getActivity().startActivity(browserIntent);
    }

    /**
     * Opens the Infarmed website in a browser
     *
     * @param view
     */
    public void infarmedClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.INFARMED_SITE_URL));
        getActivity().startActivity(browserIntent);
    }

    /**
     * Shows the terms and conditions in a dialog
     *
     * @param view
     */
    public void ackClickHandler(View view) {
        // The raw HTML is read line by line, and readLine drops the line terminators, so the lines
        // are joined with no separator. The bytes are decoded with the platform default charset.
        // With a null base URL the content loads as about:blank. If reading fails, nothing is
        // loaded, yet the dialog still opens with an empty web view.
        WebView wv = new WebView(this.getContext());
        InputStream html = getResources().openRawResource(R.raw.disclaimer);
        try {
            StringBuilder buf = new StringBuilder();
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(html));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            wv.loadDataWithBaseURL(null, buf.toString(), "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the raw stream also ends the reader that wraps it.
            try {
                html.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The dialog is shown whether or not loading succeeded. The OK button has no listener and
        // only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(R.string.about_terms_conditions)
                .setView(wv)
                .show();
    }

    /**
     * The message is mVersion as prepared in onActivityCreated.
     */
    public void versionClickHandler(View view) {
        new AlertDialog.Builder(getActivity())
                .setMessage(mVersion)
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(R.string.lbl_about_info)
                .create()
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cast requires the manifest to name HealthNewsApplicationContext as the application
        // class.
        HealthNewsApplicationContext appContext = (HealthNewsApplicationContext) this.getActivity().getApplicationContext();
        String vers = ManifestUtils.getVersionCode(appContext, Constants.APPLICATION_PACKAGE);
        // The version string returned for the package is inserted into the format resource. For
        // example, if the resource held "Version %s" and the call returned "42", mVersion would be
        // "Version 42".
        mVersion = String.format(getString(R.string.lbl_about_version_dialog), vers);

    }


}
