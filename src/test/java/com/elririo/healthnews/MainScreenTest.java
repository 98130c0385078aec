package com.elririo.healthnews;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.services.xmlrpc.XmlRPCDrupalService;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that start the main screen, as the splash does after a launch, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTest {

    protected HealthNewsMainActivity main;
    protected ActivityController<HealthNewsMainActivity> controller;

    @Before
    public void launch() {
        StubServer.start();
        XmlRPCDrupalService.setLogoutExecuted(false);
    }

    protected HealthNewsMainActivity startMain() {
        controller = Robolectric.buildActivity(HealthNewsMainActivity.class).setup();
        main = controller.get();
        return main;
    }

    protected ListView list() {
        return main.findViewById(android.R.id.list);
    }

    /**
     * Waits until the list shows the given number of news.
     */
    protected void waitForNews(int count) {
        Wait.until(count + " news", () -> listedTitles().size() == count);
    }

    protected List<String> listedTitles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LatestNews) {
                titles.add(((LatestNews) item).getTitle());
            }
        }
        return titles;
    }

    /**
     * The row the list shows for the given position.
     */
    protected View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * The text of the list's error, no-result or network screen, or null when none shows.
     */
    protected String listMessage() {
        View message = main.findViewById(R.id.error_or_no_results);
        return message.isShown() ? ((TextView) main.findViewById(R.id.error_or_no_results_label)).getText().toString() : null;
    }

    protected NavigationView navigation() {
        return (NavigationView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /**
     * Opens the drawer's health areas, once the drawer has them, and chooses the named one.
     */
    protected void chooseHealthArea(String name) {
        openHealthAreas();
        MenuItem area = healthArea(name);
        if (area == null) {
            throw new AssertionError("no health area " + name);
        }
        chooseInDrawer(area.getItemId());
    }

    protected void openHealthAreas() {
        Wait.until("the health areas", () -> ((HealthNewsApplicationContext) main.getApplication())
                .getAlertNewsCache().getHealthAreasList() != null);
        chooseInDrawer(R.id.health_areas);
    }

    /**
     * The drawer's entry for the named health area, or null when the drawer doesn't show it.
     */
    protected MenuItem healthArea(String name) {
        for (int i = 0; i < navigation().getMenu().size(); i++) {
            View area = navigation().getMenu().getItem(i).getActionView();
            TextView areaName = area == null ? null : (TextView) area.findViewById(R.id.health_topic_name);
            if (areaName != null && areaName.getText().toString().equals(name)) {
                return navigation().getMenu().getItem(i);
            }
        }
        return null;
    }

    protected void chooseInDrawer(int itemId) {
        navigation().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
