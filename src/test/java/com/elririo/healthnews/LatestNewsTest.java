/*
 * Checks the main screen's latest-news list against the stub server's XML-RPC service: paging on
 * scroll, a health area chosen from the drawer, keyword search and its survival across a rotation,
 * the error, fault and no-network screens, the session id kept in shared preferences, and the
 * favourite and flag marks read from the database. Each screen test starts the main activity
 * through MainScreenTest's helpers and then waits for a news count, since loads finish on other
 * threads. restoreService puts the service URL back after every test, because one test points it
 * at a closed port and system properties outlive a test.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elririo.common.news.model.HealthNewsFeedsEnumerator;
import com.elririo.common.news.services.xmlrpc.GetLatestNews;
import com.elririo.common.news.services.xmlrpc.HealthNewsServiceError;
import com.elririo.common.news.services.xmlrpc.XmlRPCDrupalService;
import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The latest news, by health area and by keywords.
 */
public class LatestNewsTest extends MainScreenTest {

    /**
     * Title of the first news in the stub's latest feed, which tells the unfiltered list apart
     * from a filtered one.
     */
    private static final String LATEST = "Campanha de vacinação da gripe alargada";

    @After
    public void restoreService() {
        // The setting is a JVM-wide system property, so without this reset a closed-port URL would
        // leak into later tests.
        System.setProperty(XmlRPCDrupalService.SERVICE_URL_SETTING, StubServer.url("/services/xmlrpc"));
    }

    @Test
    public void listsLatestNewsAndPagesOnWhenScrolled() {
        startMain();
        waitForNews(15);
        assertEquals(LATEST, listedTitles().get(0));

        // The pending row after the 15 news loads the next page when the list shows it.
        row(list().getAdapter().getCount() - 1);
        // 15 + 9 = 24: the second page holds 9 news.
        waitForNews(24);
        // The third page is empty: the pending row goes.
        row(list().getAdapter().getCount() - 1);
        // While a page is pending, the adapter counts one extra row, 25 here, so reaching 24 shows
        // the pending row was removed after the empty page.
        Wait.until("the end of the list", () -> list().getAdapter().getCount() == 24);
    }

    @Test
    public void healthAreaFromDrawerListsItsNews() {
        startMain();
        waitForNews(15);
        // Choosing the area replaces the 15 latest news with that area's 5.
        chooseHealthArea("Saúde Infantil");

        waitForNews(5);
        assertEquals(Arrays.asList("Pediatras lembram cuidados com o frio",
                "Rastreio auditivo chega a todas as maternidades",
                "Vacina contra a meningite no plano nacional",
                "Sono das crianças e ecrãs antes de dormir",
                "Amamentação recomendada até aos seis meses"), listedTitles());
    }

    @Test
    public void healthAreasOpenFromTheDrawerAfterARotation() {
        startMain();
        openHealthAreas();
        // Rotating recreates the activity, so main must be fetched again from the controller
        // before use.
        RuntimeEnvironment.setQualifiers("+land");
        main = controller.configurationChange().visible().get();

        chooseInDrawer(R.id.health_areas);
        assertNotNull(healthArea("Nutrição"));
        // The arrow in the entry's action view must come from the down-arrow drawable after the
        // entry is chosen in the recreated activity.
        View arrow = navigation().getMenu().findItem(R.id.health_areas).getActionView().findViewById(R.id.arrow_icon);
        assertEquals(R.drawable.ic_keyboard_arrow_down_black_24dp, shadowOf(arrow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchListsMatchingNewsAndClosingItReturnsToLatest() {
        startMain();
        waitForNews(15);
        MenuItem search = search("diabetes");

        waitForNews(1);
        assertEquals("Novo programa para doentes com diabetes", listedTitles().get(0));

        // Collapsing the search view ends the search and brings back the latest list.
        search.collapseActionView();
        waitForNews(15);
        assertEquals(LATEST, listedTitles().get(0));
    }

    @Test
    public void rotationDuringASearchKeepsTheSearchOpen() {
        startMain();
        waitForNews(15);
        search("vacina");
        waitForNews(3);

        RuntimeEnvironment.setQualifiers("+land");
        // The recreated activity must restore both the 3 results and the expanded search view with
        // its query.
        main = controller.configurationChange().visible().get();
        waitForNews(3);
        MenuItem search = searchItem();
        assertTrue(search.isActionViewExpanded());
        assertEquals("vacina", ((SearchView) search.getActionView()).getQuery().toString());

        search.collapseActionView();
        waitForNews(15);
    }

    @Test
    public void unreachableServiceShowsErrorAndRefreshRecovers() {
        // Nothing listens on port 1 of the loopback address, so every call fails at connect time.
        System.setProperty(XmlRPCDrupalService.SERVICE_URL_SETTING, "http://127.0.0.1:1/services/xmlrpc");
        startMain();
        Wait.until("the error screen", () -> listMessage() != null);
        assertEquals(main.getString(R.string.lbl_service_error), listMessage());

        // The setting points back at the stub before refresh, so the retry succeeds and the error
        // message goes.
        System.setProperty(XmlRPCDrupalService.SERVICE_URL_SETTING, StubServer.url("/services/xmlrpc"));
        main.findViewById(R.id.btn_refresh).performClick();
        waitForNews(15);
        assertNull(listMessage());
    }

    @Test
    public void serviceFaultShowsErrorScreen() {
        // A session the service does not know: every call answers a fault.
        sessionPreferences().edit().putString(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG, "closed").commit();
        // With logout marked as done, the client keeps the stored session instead of opening a new
        // one, so the unknown id reaches the service.
        XmlRPCDrupalService.setLogoutExecuted(true);
        startMain();
        Wait.until("the error screen", () -> listMessage() != null);
        assertEquals(main.getString(R.string.lbl_service_error), listMessage());
    }

    @Test
    public void withoutNetworkTheServiceIsNotCalled() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app report no connectivity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startMain();
        // By the time the drawer has its health areas, news would have come too.
        Wait.until("the health areas", () -> ((HealthNewsApplicationContext) main.getApplication()).getAlertNewsCache().getHealthAreasList() != null);
        // The network message shows and no news is listed.
        assertEquals(main.getString(R.string.lbl_network_unavailable), listMessage());
        assertTrue(listedTitles().isEmpty());
    }

    @Test
    public void sessionIsOpenedOncePerLaunchAndReused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first call opens a session and stores its id in shared preferences, and the search
        // call reuses that id.
        GetLatestNews.get(context, 0, 1, 1);
        String first = session();
        GetLatestNews.search(context, "vacina", 1, 1);
        assertEquals(first, session());

        // A new launch closes that session and opens another.
        XmlRPCDrupalService.setLogoutExecuted(false);
        GetLatestNews.get(context, 0, 1, 1);
        assertNotEquals(first, session());
        // An open session is reused, so writing the first, now closed id back makes the next call
        // get a fault, thrown as HealthNewsServiceError.
        sessionPreferences().edit().putString(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG, first).commit();
        assertThrows(HealthNewsServiceError.class, () -> GetLatestNews.get(context, 0, 1, 1));
    }

    @Test
    public void fetchedPageShowsTheMarksTheDatabaseKeeps() {
        HealthNewsApplicationContext app = (HealthNewsApplicationContext) RuntimeEnvironment.getApplication();
        // Marks for ids 101 and 102 in the latest feed are stored before the screen starts; those
        // are the first two rows, so each shows one mark and the third row none.
        app.getHealthNewsDatabase().maskNewAsFavorite(101, HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE, true);
        app.getHealthNewsDatabase().maskNewAsFlagged(102, HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE, true);
        startMain();
        waitForNews(15);

        // row() builds a fresh view from the adapter, so these check what getView binds rather
        // than what is on screen.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.favorite_image).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.flag_image).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.favorite_image).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.flag_image).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.favorite_image).getVisibility());
    }

    /**
     * Opens the search and submits the keywords.
     */
    private MenuItem search(String keywords) {
        MenuItem search = searchItem();
        // The search view is expanded before the query is set, and setQuery with true also submits
        // it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(keywords, true);
        return search;
    }

    private MenuItem searchItem() {
        // The toolbar is found by appcompat's action bar id, and the search item is looked up in
        // its menu.
        Toolbar toolbar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(R.id.menu_search);
    }

    private SharedPreferences sessionPreferences() {
        // The same preferences file and key the service client keeps the session id in.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS, Context.MODE_PRIVATE);
    }

    private String session() {
        return sessionPreferences().getString(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG, null);
    }
}
