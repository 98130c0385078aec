/*
 * Drives the Infarmed alerts and news lists of the main screen through the drawer, with the stub
 * server's feeds, and checks their rows, the sort action that regroups alerts by type, the detail
 * activity an item opens, and the error screen when the server is down. rows() flattens the list
 * adapter into header texts and item ids, so a whole screen can be compared as one list.
 * openInfarmed starts the main screen, picks a drawer entry and waits for an exact row count
 * before any check runs. The last two tests call the model classes directly, with no screen.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.elririo.common.news.model.Infarmed;
import com.elririo.common.news.model.InfarmedAlertEnumerator;
import com.elririo.common.news.model.InfarmedList;
import com.elririo.healthnews.fragments.InfarmedDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Infarmed's alerts and news, and one Infarmed item.
 */
public class InfarmedTest extends MainScreenTest {

    /**
     * What the list shows: headers as they read, items by id.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // A missing adapter gives an empty list instead of failing, so Wait.until can poll before
        // the list is set; any row that is not an Infarmed item is cast to String as a header.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Infarmed ? String.valueOf(((Infarmed) item).getId()) : (String) item);
        }
        return rows;
    }

    private void openInfarmed(int itemId, int rows) {
        startMain();
        chooseInDrawer(itemId);
        // The count includes headers: 15 for alerts is 12 items under 3 month headers, and 8 for
        // news is 5 items under 3 headers.
        Wait.until(rows + " rows", () -> rows().size() == rows);
    }

    @Test
    public void alertsAreGroupedByMonthAndTheSortActionGroupsThemByType() {
        // Alerts start grouped by month, newest month first.
        openInfarmed(R.id.infarmed_alerts, 15);
        assertEquals(Arrays.asList("December / 2026", "1101", "1102", "1103",
                "November / 2026", "1104", "1105", "1106", "1107",
                "October / 2026", "1108", "1109", "1110", "1111", "1112"), rows());

        // The first sort regroups the same 12 items under three type headers, keeping within each
        // group the order they had by month.
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        assertEquals(Arrays.asList(main.getString(R.string.lbl_infarmed_security_alerts_detail_title), "1101", "1104", "1107", "1110", "1112",
                main.getString(R.string.lbl_infarmed_quality_alerts_detail_title), "1102", "1105", "1108", "1111",
                main.getString(R.string.lbl_infarmed_other_alerts), "1103", "1106", "1109"), rows());

        // A second sort goes back to months, so the action toggles between the two orders.
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        assertEquals("December / 2026", rows().get(0));
    }

    @Test
    public void newsListShowsTheNewsFeedWithoutSortAction() {
        openInfarmed(R.id.infarmed_news, 8);
        assertEquals(Arrays.asList("December / 2026", "2101", "2102", "November / 2026", "2103", "2104",
                "October / 2026", "2105"), rows());
        // Position 1 is the first item, since position 0 is its month header.
        Infarmed first = (Infarmed) list().getAdapter().getItem(1);
        assertEquals("Farmácias passam a dispensar medicamentos hospitalares", first.getTitle());
        // Only the alerts list offers the sort action.
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_sort));
    }

    @Test
    public void itemOpensItsPageTitledByItsKind() {
        openInfarmed(R.id.infarmed_alerts, 15);
        // Position 2 is item 1102, the second row under the first header; its id reaches the
        // detail screen as a long extra.
        shadowOf(list()).performItemClick(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1102L, intent.getLongExtra(InfarmedDetailFragment.INFARMED_ALERT_ID_TAG, 0));

        // Robolectric only records started activities, so the detail activity is built from the
        // recorded intent.
        InfarmedDetailActivity detail = Robolectric.buildActivity(InfarmedDetailActivity.class, intent).setup().get();
        // The title comes from the item's kind: 1102 sits in the quality group once sorted, and
        // its page is titled with that group's label.
        assertEquals(detail.getString(R.string.lbl_infarmed_quality_alerts_detail_title), detail.getTitle().toString());
        // The page URL is built from the item id on the stub server, and the same URL shows as the
        // action bar subtitle.
        String page = StubServer.url("/infarmed/alertas/1102.html");
        assertEquals(page, shadowOf((WebView) detail.findViewById(R.id.infarmed_detail_webview)).getLastLoadedUrl());
        assertEquals(page, detail.getSupportActionBar().getSubtitle().toString());

        detail.findViewById(R.id.share_news).performClick();
        // The started activity carries the share intent under EXTRA_INTENT, as a chooser does, and
        // its subject is the item's title.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Embalagens de soro fisiológico com defeito", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void itemTheListDoesNotHoldShowsNoResult() {
        openInfarmed(R.id.infarmed_alerts, 15);
        // 2101 is a news id, which the alerts list the detail screen opens against does not hold.
        Intent intent = new Intent(main, InfarmedDetailActivity.class).putExtra(InfarmedDetailFragment.INFARMED_ALERT_ID_TAG, 2101L);
        InfarmedDetailActivity detail = Robolectric.buildActivity(InfarmedDetailActivity.class, intent).setup().get();
        // With no item found, the no-results view shows and the share button starts nothing.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_results).getVisibility());
        detail.findViewById(R.id.share_news).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void unreachableFeedShowsTheErrorScreenAndRefreshTriesAgain() throws Exception {
        // With the server stopped before the first load, the alerts feed fails; finally restarts
        // it so later tests find it up even when an assertion here fails.
        StubServer.stop();
        try {
            startMain();
            chooseInDrawer(R.id.infarmed_alerts);
            Wait.until("the error screen", () -> listMessage() != null);
            assertEquals(main.getString(R.string.lbl_service_error), listMessage());
        } finally {
            StubServer.start();
        }
        // Refresh runs only after the server is back, and reaching the full 15 rows shows the feed
        // was fetched again.
        main.findViewById(R.id.btn_refresh).performClick();
        Wait.until("the alerts", () -> rows().size() == 15);
    }

    @Test
    public void sortActionAfterTheNewsFeedWithTheAlertsUnreachableListsNoNews() throws Exception {
        // The news feed loads while the server is up, and the alerts entry is then chosen with it
        // down.
        openInfarmed(R.id.infarmed_news, 8);
        StubServer.stop();
        try {
            chooseInDrawer(R.id.infarmed_alerts);
            Wait.until("the error screen", () -> listMessage() != null);
            // Sorting must not fall back to the news already loaded: the list ends empty instead
            // of showing those 8 rows.
            shadowOf(main).clickMenuItem(R.id.menu_sort);
            assertTrue(rows().isEmpty());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void titlePrefixesGiveTheAlertTypes() {
        Infarmed alert = new Infarmed();
        // True marks the item as an alert: a known prefix sets the type and is cut from the title,
        // while a title with no such prefix keeps its text and gets NO_INFO_ALERT.
        alert.setTitle("Alerta de Segurança - Lote A", true);
        assertEquals(InfarmedAlertEnumerator.SECURITY_ALERT, alert.getAlertType());
        assertEquals("Lote A", alert.getTitle());
        alert.setTitle("Alerta de Qualidade - Lote B", true);
        assertEquals(InfarmedAlertEnumerator.QUALITY_ALERT, alert.getAlertType());
        assertEquals("Lote B", alert.getTitle());
        alert.setTitle("Recolha do lote C", true);
        assertEquals(InfarmedAlertEnumerator.NO_INFO_ALERT, alert.getAlertType());
        assertEquals("Recolha do lote C", alert.getTitle());

        Infarmed news = new Infarmed();
        // With false the prefix is still cut, but no alert type is set.
        news.setTitle("Novidade - Nova aplicação", false);
        assertEquals("Nova aplicação", news.getTitle());
        assertNull(news.getAlertType());
    }

    @Test
    public void monthsAreGroupedNewestFirstAcrossTheTurnOfTheYear() {
        InfarmedList list = new InfarmedList();
        // The four items, given out of order, fall in three months: two in the newest month, one
        // in the month before it across the year end, and one in the newest month's calendar month
        // a year earlier, so grouping must key on year as well as month.
        for (String date : new String[] {"2025-12-30", "2026-01-05", "2025-01-12", "2026-01-02"}) {
            Infarmed item = new Infarmed();
            item.setDateFromString(date);
            list.add(item);
        }
        List<ArrayList<Infarmed>> months = list.getOrderByDate();
        assertEquals(3, months.size());
        assertEquals(2, months.get(0).size());
        assertEquals(1, months.get(1).size());
        assertEquals(1, months.get(2).size());
        // Comparing items across groups shows the groups run newest first.
        assertTrue(months.get(1).get(0).getDate().before(months.get(0).get(1).getDate()));
        assertTrue(months.get(2).get(0).getDate().before(months.get(1).get(0).getDate()));
    }
}
