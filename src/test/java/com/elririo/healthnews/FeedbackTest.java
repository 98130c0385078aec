/*
 * Checks the feedback form opened from the drawer: its checks on the fields, and its post to the
 * test server, which closes the form on success and keeps it open on a refused or failed post.
 * Posting is asynchronous, so each post waits for a toast before checking the result.
 */
package com.elririo.healthnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback form, opened from the drawer, and its post to the stand-in server.
 */
public class FeedbackTest extends MainScreenTest {

    /**
     * The drawer item starts the form, which is built from the captured intent.
     */
    private FeedbackActivity openForm() {
        startMain();
        chooseInDrawer(R.id.feedback);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void fill(FeedbackActivity form, String email, String description) {
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.description)).setText(description);
    }

    private static void post(FeedbackActivity form) {
        form.findViewById(R.id.post).performClick();
        // Any toast marks the end of the post, whether it succeeded or failed.
        Wait.until("the answer", () -> ShadowToast.getLatestToast() != null);
    }

    private static String posted() throws Exception {
        // Fetches /ws/feedback from the test server and returns its body as UTF-8 text; the checks
        // expect it to hold the posted JSON.
        try (InputStream in = new URL(StubServer.url("/ws/feedback")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void postedFeedbackClosesTheForm() throws Exception {
        FeedbackActivity form = openForm();
        ((RadioButton) form.findViewById(R.id.idea)).setChecked(true);
        // Choosing idea changes the send button's label.
        assertEquals("Enviar Ideia", ((Button) form.findViewById(R.id.post)).getText().toString());
        fill(form, "ana@correio.pt", "Mostrar a farmácia de serviço");
        post(form);

        assertEquals(form.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        String posted = posted();
        // The expected text stops before the accented letter, so only unaccented characters are
        // compared.
        assertTrue(posted.contains("\"description\": \"Mostrar a farm"));
        // The idea category is posted as "2".
        assertTrue(posted.contains("\"idCategory\": \"2\""));
        assertTrue(posted.contains("\"idProduct\": \"2\""));
    }

    @Test
    public void formRefusesEmptyDescriptionAndMalformedEmail() {
        FeedbackActivity form = openForm();
        fill(form, "", "");
        // An empty description is refused on the spot, with no post.
        form.findViewById(R.id.post).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.description)).getError());

        // An address without a dot in its domain is refused, and the button stays enabled for
        // another try.
        fill(form, "ana@correio", "Uma pergunta");
        form.findViewById(R.id.post).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.email)).getError());
        assertTrue(((Button) form.findViewById(R.id.post)).isEnabled());
    }

    @Test
    public void refusedPostKeepsTheFormOpen() {
        FeedbackActivity form = openForm();
        // The form takes it, the service does not: an address with a space.
        fill(form, "ana silva@correio.pt", "Uma pergunta");
        post(form);
        assertEquals(form.getString(R.string.feedback_send_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void unreachableServiceKeepsTheFormOpen() throws Exception {
        FeedbackActivity form = openForm();
        // The empty email passes the form's checks, so the post is really attempted.
        fill(form, "", "Uma pergunta");
        // The server is stopped so the post cannot connect, and is restarted in finally so later
        // tests still have it.
        StubServer.stop();
        try {
            post(form);
        } finally {
            StubServer.start();
        }
        assertEquals(form.getString(R.string.feedback_send_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
