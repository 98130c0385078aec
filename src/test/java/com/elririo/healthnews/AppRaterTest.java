/*
 * Checks the rating prompt as the main screen starts, with earlier launches simulated by writing
 * the counters straight into the rater's preferences file. Each test expects starting the main
 * screen to count one more launch, so two stored launches become the third.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rate prompt, from the third launch and three days after the first on.
 */
public class AppRaterTest extends MainScreenTest {

    /**
     * One day in milliseconds, as a long so multiplying by days cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * What the earlier launches left.
     */
    private static void launchedBefore(int launches, long daysAgo) {
        // Overwrites the count and sets the first launch daysAgo days before now.
        raterPreferences().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    private static SharedPreferences raterPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    @Test
    public void thirdLaunchAfterThreeDaysAsksToRate() {
        // With 2 stored launches and a first launch 4 days ago, this start is the third launch and
        // past the day threshold.
        launchedBefore(2, 4);
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued button-click message so the listener fires before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.elririo.healthnews&feature=tell.a.friend"),
                shadowOf(main).getNextStartedActivity().getData());
        assertEquals(true, raterPreferences().getBoolean("dontshowagain", false));
    }

    @Test
    public void noPromptBeforeEitherThreshold() {
        // 1 stored launch makes only 2 launches, too few although 10 days have passed.
        launchedBefore(1, 10);
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 6 launches are enough, but 2 days are not.
        launchedBefore(5, 2);
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noThanksStopsAsking() {
        launchedBefore(2, 4);
        startMain();
        // Choosing never should set the stop flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialog so the null check below concerns only the next start.
        ShadowAlertDialog.reset();

        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
