/*
 * Opens the settings and about screens from the drawer and checks their rows and what a click on
 * each does; preferences() reads the list those screens put in the news list container. Another
 * test saves the activity state while settings show, builds a new activity from that bundle alone,
 * and checks that the drawer's news entry still loads the list.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings and about screens, from the drawer.
 */
public class SettingsAndAboutTest extends MainScreenTest {

    private ListView preferences() {
        // Both screens are fragments placed in the news list container, and their root view is a
        // ListView.
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.news_list_container).getView();
    }

    @Test
    public void settingsShowLanguageAndStatisticsSwitch() {
        startMain();
        chooseInDrawer(R.id.settings);
        ListView preferences = preferences();
        // Two rows: language first, then the statistics switch.
        assertEquals(2, preferences.getAdapter().getCount());

        TextView language = preferences.getAdapter().getView(0, null, preferences).findViewById(android.R.id.text1);
        assertEquals("English", language.getText().toString());
        Switch statistics = preferences.getAdapter().getView(1, null, preferences).findViewById(android.R.id.switch_widget);
        // The switch starts checked, and clicking it below stores false under settings_anonymous.
        assertTrue(statistics.isChecked());

        shadowOf(preferences).performItemClick(0);
        // The language row opens the system locale settings instead of a choice inside the app.
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(preferences).performItemClick(1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("settings_anonymous", true));
    }

    @Test
    public void newsOpenFromTheDrawerAfterSettingsAreRestoredInANewProcess() {
        startMain();
        chooseInDrawer(R.id.settings);
        Bundle state = new Bundle();
        // Pause, save and stop run in the order the framework uses before a process is killed;
        // setup(state) then restores the fragments from the bundle.
        controller.pause().saveInstanceState(state).stop();

        // A new activity given only the saved state, as when the process was killed.
        main = Robolectric.buildActivity(HealthNewsMainActivity.class).setup(state).get();
        chooseInDrawer(R.id.health_news);
        waitForNews(15);
    }

    @Test
    public void aboutRowsOpenTheirPageAndDialogs() {
        startMain();
        chooseInDrawer(R.id.about);
        ListView about = preferences();
        // Five rows; rows 0 and 2 open web pages, rows 3 and 4 open dialogs.
        assertEquals(5, about.getAdapter().getCount());

        shadowOf(about).performItemClick(0);
        Intent development = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, development.getAction());
        assertEquals(Uri.parse("https://www.vendor.example"), development.getData());
        shadowOf(about).performItemClick(2);
        assertEquals(Uri.parse("http://www.infarmed.pt"), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(about).performItemClick(3);
        // getLatestAlertDialog returns the dialog the click just showed.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.about_terms_conditions), shadowOf(terms).getTitle().toString());

        shadowOf(about).performItemClick(4);
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notícias de Saúde, versão 1.0", shadowOf(version).getMessage().toString());
    }
}
