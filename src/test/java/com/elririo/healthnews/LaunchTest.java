/*
 * Runs the real launch path: it builds the splash activity, waits until the splash starts the main
 * activity, builds that from the recorded intent and waits for news rows from the stub server.
 * printTexts walks the visible view tree depth first and prints each non-empty text, once for the
 * screen and once for the opened drawer. saveScreen draws the decor view into a bitmap and writes
 * a PNG, which needs the native graphics mode set on the class. A second test checks that back
 * during the splash cancels the hand-over.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: the launcher's splash hands over to the main
 * screen, which is left to finish its first loads from the stand-in server. It prints the texts the
 * screen and its drawer show, and saves the screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void setUp() {
        // This class does not extend MainScreenTest, so it starts the stub server itself.
        StubServer.start();
    }

    @Test
    public void splashOpensMainScreenWithLatestNews() throws IOException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash hands over only after a delay, so the test polls with peek, which leaves the
        // intent in place for getNextStartedActivity below.
        Wait.until("the splash to hand over", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HealthNewsMainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not launch started activities, so the main one is built from the
        // splash's intent.
        HealthNewsMainActivity main = Robolectric.buildActivity(HealthNewsMainActivity.class, next).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        Wait.until("the latest news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View screen = main.getWindow().getDecorView();
        List<String> news = printTexts("Health News, main screen:", screen);
        saveScreen(screen, new File("target/main-screen.png"));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // False opens the drawer without animation.
        drawer.openDrawer(Gravity.START, false);
        Wait.until("the drawer", () -> drawer.isDrawerOpen(Gravity.START));
        List<String> drawerEntries = printTexts("Drawer:", main.findViewById(R.id.navigation_drawer));

        assertTrue(news.contains("Campanha de vacinação da gripe alargada"));
        assertTrue(drawerEntries.contains(main.getString(R.string.lbl_infarmed_alerts)));
    }

    @Test
    public void backDuringSplashStartsNothing() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        // If back had not cancelled the splash's hand-over, a started activity would be recorded
        // during this 2.5 s wait.
        Thread.sleep(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static List<String> printTexts(String heading, View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println(heading);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so hidden views and their whole subtrees are skipped, and
        // a closed drawer adds nothing to the screen's texts.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreen(View view, File file) throws IOException {
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
