/*
 * Drives the article screen, the saved lists, browser links, the two-pane layouts and leaving the
 * main screen, using the main-screen helpers and the test server. Articles are opened either by
 * clicking a list row, capturing the intent the main activity starts and building the detail
 * activity from it, or by building that activity from a made-up intent. Several tests work on the
 * app's database directly, including one that reads and writes it from two threads at once.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elririo.common.news.model.HealthNewsFeedsEnumerator;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.services.xmlrpc.XmlRPCDrupalService;
import com.elririo.healthnews.common.HealthNewsApplicationContext;
import com.elririo.healthnews.fragments.LatestNewsDetailFragment;
import com.elririo.healthnews.fragments.SavedNewsListFragment.SavedNewsTypeEnumerator;
import com.elririo.healthnews.provider.HealthNewsDatabase;
import com.elririo.healthnews.provider.SavedNewsHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The article, its marks, the saved lists, links from a browser, two panes and leaving the main
 * screen.
 */
public class ArticleTest extends MainScreenTest {

    /**
     * Puts the service URL back after each test, since one test points it at a closed port.
     */
    @After
    public void restoreService() {
        System.setProperty(XmlRPCDrupalService.SERVICE_URL_SETTING, StubServer.url("/services/xmlrpc"));
    }

    /**
     * Chooses the news at the position in the list and opens the screen the main activity starts.
     */
    private LatestNewsDetailActivity openListed(int position) {
        // On a single-pane screen the click starts the detail activity, and the test captures that
        // intent to build it.
        shadowOf(list()).performItemClick(position);
        return openArticle(shadowOf(main).getNextStartedActivity());
    }

    private static LatestNewsDetailActivity openArticle(Intent intent) {
        LatestNewsDetailActivity detail = Robolectric.buildActivity(LatestNewsDetailActivity.class, intent).setup().get();
        // The article is loaded once service_result is no longer visible, or once service_error is
        // shown.
        Wait.until("the article", () -> detail.findViewById(R.id.service_result).getVisibility() != View.VISIBLE
                || detail.findViewById(R.id.service_error).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Looks at every child of the switcher, since the shown image may be in any of them.
     */
    private static boolean showsImageOfWidth(ViewGroup switcher, int width) {
        for (int i = 0; i < switcher.getChildCount(); i++) {
            Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
                return true;
            }
        }
        return false;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsItsContentRelatedNewsAndActions() {
        startMain();
        waitForNews(15);
        LatestNewsDetailActivity detail = openListed(1);

        assertEquals("Novo programa para doentes com diabetes", text(detail, R.id.title_news));
        // Opening the article marks news 102 as read in the database.
        assertTrue(((HealthNewsApplicationContext) main.getApplication()).getHealthNewsDatabase()
                .getReadNews(HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE).contains(102L));
        assertTrue(text(detail, R.id.date).endsWith(" | Endocrinologia"));
        assertTrue(text(detail, R.id.body).startsWith("Consultas de enfermagem passam a ser mensais."));
        Spanned body = (Spanned) ((TextView) detail.findViewById(R.id.body)).getText();
        ImageSpan bodyImage = body.getSpans(0, body.length(), ImageSpan.class)[0];
        // The body's image loads after the text, so its span gets real bounds only later.
        Wait.until("the body's image", () -> bodyImage.getDrawable().getBounds().width() > 0);
        Wait.until("the article's image", () -> showsImageOfWidth(detail.findViewById(R.id.image), 640));
        LinearLayout related = detail.findViewById(R.id.related_news_container);
        assertEquals("Hipertensão afeta um em cada três adultos", ((TextView) related.getChildAt(0)).getText().toString());
        // The previous and next buttons carry the titles of rows 0 and 2 around the opened row 1.
        assertEquals("Campanha de vacinação da gripe alargada", text(detail, R.id.btn_previous_news));
        assertEquals("Pediatras lembram cuidados com o frio", text(detail, R.id.btn_next_news));

        detail.findViewById(R.id.share_news).performClick();
        // Sharing goes through a chooser, whose wrapped intent carries the text with the link.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.news-portal.example/node/102"));
        detail.findViewById(R.id.see_source).performClick();
        assertEquals(Uri.parse("http://www.news-portal.example/node/102"), shadowOf(detail).getNextStartedActivity().getData());

        related.getChildAt(0).performClick();
        // Tapping a related item starts a new article with that item's id, 107.
        assertEquals(107L, shadowOf(detail).getNextStartedActivity().getLongExtra(LatestNewsDetailFragment.NEWS_ID_TAG, 0));

        float normal = ((TextView) detail.findViewById(R.id.body)).getTextSize();
        shadowOf(detail).clickMenuItem(R.id.font_size);
        assertTrue(((TextView) detail.findViewById(R.id.body)).getTextSize() > normal);
        // The larger font is also stored in the application so other screens can use it.
        assertTrue(((HealthNewsApplicationContext) detail.getApplication()).isFontSizeLarge());

        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void favouriteIsSavedAndOpensFromFavouritesWithoutTheService() throws Exception {
        startMain();
        waitForNews(15);
        LatestNewsDetailActivity detail = openListed(0);
        // Marks row 0 as a favourite, which saves the article in the database.
        shadowOf(detail).clickMenuItem(R.id.menu_favorite);
        assertEquals(detail.getString(R.string.msg_menu_add_to_favorites), ShadowToast.getTextOfLatestToast());

        // Port 1 on localhost refuses connections, so the favourites list and article below must
        // come from the database.
        System.setProperty(XmlRPCDrupalService.SERVICE_URL_SETTING, "http://127.0.0.1:1/services/xmlrpc");
        chooseInDrawer(R.id.favorites);
        waitForNews(1);
        assertEquals("Campanha de vacinação da gripe alargada", listedTitles().get(0));

        shadowOf(list()).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Articles opened from a saved list are flagged so they are read from the database, not
        // the service.
        assertTrue(opened.getBooleanExtra(LatestNewsDetailFragment.SAVED_NEWS_TAG, false));
        LatestNewsDetailActivity saved = openArticle(opened);
        assertEquals("Campanha de vacinação da gripe alargada", text(saved, R.id.title_news));
        assertTrue(text(saved, R.id.body).startsWith("Centros de saúde abrem ao sábado"));
    }

    @Test
    public void markSetInAnArticleShowsInTheListRowOnReturn() {
        startMain();
        waitForNews(15);
        // Pausing first lets the resume below act as a return from the article, which should
        // refresh the rows.
        controller.pause();
        LatestNewsDetailActivity detail = openListed(1);
        shadowOf(detail).clickMenuItem(R.id.menu_flag);
        detail.finish();
        controller.resume();

        Wait.until("the flag in the row", () -> list().getChildAt(1).findViewById(R.id.flag_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void browserLinkOpensItsArticle() {
        // A view intent with a node URL makes the main screen open the article with that id, 113.
        main = Robolectric.buildActivity(HealthNewsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-portal.example/node/113"))).setup().get();
        LatestNewsDetailActivity detail = openArticle(shadowOf(main).getNextStartedActivity());
        assertEquals("Vacina contra a meningite no plano nacional", text(detail, R.id.title_news));
    }

    @Test
    public void linkThatIsNotANewsLinkShowsAnError() {
        main = Robolectric.buildActivity(HealthNewsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-portal.example/about"))).setup().get();
        // A URL that is not a node path is refused with a toast.
        assertEquals(main.getString(R.string.error_opening_news), ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the next check concerns only the second link.
        ShadowToast.reset();
        main = Robolectric.buildActivity(HealthNewsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-portal.example/node/"))).setup().get();
        assertEquals(main.getString(R.string.error_opening_news), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largeLandscapeScreenShowsListAndFirstArticleSideBySide() {
        startMain();
        waitForNews(15);
        View detailPane = main.findViewById(R.id.news_detail_container);
        assertEquals(View.VISIBLE, detailPane.getVisibility());
        Wait.until("the first article", () -> {
            TextView title = detailPane.findViewById(R.id.title_news);
            return title != null && title.getText().toString().equals("Campanha de vacinação da gripe alargada");
        });

        shadowOf(list()).performItemClick(2);
        Wait.until("the chosen article", () ->
                ((TextView) detailPane.findViewById(R.id.title_news)).getText().toString().equals("Pediatras lembram cuidados com o frio"));
        // Choosing a row replaces the pane's article instead of starting an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large-port")
    public void rotationOnALargeScreenKeepsSectionTitleAndArticle() {
        ActivityController<HealthNewsMainActivity> controller = Robolectric.buildActivity(HealthNewsMainActivity.class).setup();
        main = controller.get();
        chooseHealthArea("Nutrição");
        waitForNews(5);
        shadowOf(list()).performItemClick(1);

        // Switching to landscape and calling configurationChange recreates the activity, so main
        // is fetched again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        main = controller.get();
        // The chosen health area's title, its list and the article chosen before the turn all
        // survive the recreation.
        assertEquals("Nutrição", main.getTitle().toString());
        waitForNews(5);
        assertEquals("Dieta mediterrânica protege o coração", listedTitles().get(1));
        Wait.until("the kept article", () -> {
            TextView title = main.findViewById(R.id.news_detail_container).findViewById(R.id.title_news);
            return title != null && title.getText().toString().equals("Dieta mediterrânica protege o coração");
        });
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        startMain();
        // The first back only shows a confirmation toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitConfirmation), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsAsksAgain() {
        startMain();
        main.onBackPressed();
        // Waits 2100 ms, past the two-second window, so the next back asks again instead of
        // leaving.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void clearingTheLastMarkDeletesTheSavedArticle() {
        HealthNewsApplicationContext app = (HealthNewsApplicationContext) RuntimeEnvironment.getApplication();
        HealthNewsDatabase database = app.getHealthNewsDatabase();
        LatestNews news = new LatestNews(110);
        news.setTitle("Dieta mediterrânica protege o coração");
        news.setBody("<p>Azeite</p>");
        news.setLink("http://www.news-portal.example/node/");
        news.setDate(new java.util.Date());

        // Each call toggles its mark: flagged on, favourite on, then flagged off again.
        SavedNewsHelper.selectNewsFlaggedOption(app, news, false);
        SavedNewsHelper.selectNewsFavoriteOption(app, news, false);
        SavedNewsHelper.selectNewsFlaggedOption(app, news, false);
        // Removing one mark keeps the article while the other mark remains.
        assertEquals(0, database.getSavedNewsList(SavedNewsTypeEnumerator.FLAGGED).size());
        assertEquals(1, database.getSavedNewsList(SavedNewsTypeEnumerator.FAVORITES).size());
        assertTrue(database.getFavoriteNews(HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE).contains(110L));

        SavedNewsHelper.selectNewsFavoriteOption(app, news, false);
        // Clearing the favourite too leaves no mark, so the saved article is deleted.
        assertEquals(0, database.getSavedNewsList(SavedNewsTypeEnumerator.ALL).size());
    }

    @Test
    public void readsAndMarksOnTwoThreadsLeaveTheDatabaseOpenForEachOther() throws Exception {
        HealthNewsDatabase database = ((HealthNewsApplicationContext) RuntimeEnvironment.getApplication()).getHealthNewsDatabase();
        HealthNewsFeedsEnumerator type = HealthNewsFeedsEnumerator.HEALTH_NEWS_LASTEST_TYPE;
        // Errors on the writer thread would not fail the test by themselves, so they are kept here
        // and checked at the end.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread marks = new Thread(() -> {
            try {
                for (long id = 1; id <= 200; id++) {
                    // Ids 1 to 200 are all distinct, so 200 read entries should remain.
                    database.maskNewAsRead(id, type, true);
                }
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        marks.start();
        // Reads repeatedly for as long as the writer runs, so reads and writes overlap.
        while (marks.isAlive()) {
            database.getReadNews(type);
        }
        assertNull(failure.get());
        assertEquals(200, database.getReadNews(type).size());
    }

    @Test
    public void firstAndLastListedArticlesHaveOneNeighbour() {
        startMain();
        waitForNews(15);
        LatestNewsDetailActivity first = openListed(0);
        // The first row has no previous article; INVISIBLE hides the button but keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_previous_news).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_next_news).getVisibility());

        // Row 14 is the last of the 15 listed.
        LatestNewsDetailActivity last = openListed(14);
        assertEquals(View.VISIBLE, last.findViewById(R.id.btn_previous_news).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.btn_next_news).getVisibility());
    }

    @Test
    public void articleTheServiceDoesNotHoldShowsTheErrorScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatestNewsDetailActivity.class);
        // Id 999 is not one the service returns, so the error view should show.
        intent.putExtra(LatestNewsDetailFragment.NEWS_ID_TAG, 999L);
        LatestNewsDetailActivity detail = openArticle(intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.service_error).getVisibility());
    }
}
