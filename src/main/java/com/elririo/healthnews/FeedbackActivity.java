/*
 * Collects a feedback message with a category, an optional email and a required description, and
 * sends it through FeedbackService off the main thread. onCreate reads the app and version extras,
 * sets the initial selection and registers a radio group listener that keeps the category field
 * and the send button's label in step. sendFeedback validates the inputs and starts FeedbackTask.
 * That task disables the button, calls the service in the background, then restores the button and
 * shows a toast. The task reads the category, appName, version and feedback fields from the
 * activity.
 */
package com.elririo.healthnews;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elririo.common.service.AlertProducts;
import com.elririo.common.service.FeedbackCategories;
import com.elririo.common.service.FeedbackService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Pattern;

public class FeedbackActivity extends AppCompatActivity {
    private EditText email;
    private EditText description;
    private Button postButton;
    private FeedbackCategories category = FeedbackCategories.Question;
    private FeedbackService feedback;
    private Pattern emailRegex = Pattern.compile(".+@.+\\.[a-z]+");

    private AlertProducts appName;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.activity_feedback);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The launching intent must carry extras whose "appEnum" names an AlertProducts constant.
        // A missing bundle, a missing key or an unknown name makes this throw.
        this.appName = AlertProducts.valueOf(bundle.getString("appEnum"));
        this.version = bundle.getString("version");

        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.subject);
        // The listener fires only on changes, so the next lines set the initial selected and bold
        // state for the question button by hand. This matches the default category Question.
        this.setRadioButtonsSelectedState(radiogroup);

        findViewById(R.id.question).setSelected(true);
        ((RadioButton) findViewById(R.id.subject).findViewById(R.id.question)).setTypeface(null, Typeface.BOLD);

        this.postButton = (Button)findViewById(R.id.post);
        this.email = (EditText)findViewById(R.id.email);
        this.description = (EditText)findViewById(R.id.description);
        // The initial label uses the question suffix to agree with the default category.
        this.postButton.setText(this.getText(R.string.feedback_send) + " " + this.getText(R.string.feedback_question));

        try {
            this.feedback = new FeedbackService();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.health_news_color_darker));
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.health_news_color)));
        }
    }

    /**
     * The description is required and is checked only by length, so text of only spaces passes.
     * The email is optional and is validated only when it is non-empty.
     */
    public void sendFeedback(View view) {
        if (this.description.getText().toString().length() == 0) {
            this.description.setError(getString(R.string.feedback_no_description));
            this.description.requestFocus();
            return;
        }
        if (this.email.getText().toString().length() > 0 && !this.emailRegex.matcher(this.email.getText()).matches()) {
            this.email.setError(getString(R.string.feedback_invalid_email));
            this.email.requestFocus();
            return;
        }
        // Email and description are passed in this order and become texts[0] and texts[1] in
        // doInBackground.
        new FeedbackTask().execute(this.email.getText().toString(), this.description.getText().toString());
    }

    private void setRadioButtonsSelectedState(RadioGroup radiogroup) {
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
                // Every child is cleared and set to normal type before the checked one is marked.
                // The casts assume every child of the group is a RadioButton.
                for (int j = 0; j < radiogroup.getChildCount(); j++) {
                    radiogroup.getChildAt(j).setSelected(false);
                    ((RadioButton) radiogroup.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                }
                radiogroup.findViewById(checkedId).setSelected(true);
                ((RadioButton) radiogroup.findViewById(checkedId)).setTypeface(null, Typeface.BOLD);

                String sendButton = getText(R.string.feedback_send).toString();
                // A checked id other than these three leaves the category and the label unchanged.
                if (checkedId == R.id.question) {
                    category = FeedbackCategories.Question;
                    postButton.setText(sendButton + " " + getText(R.string.feedback_question));
                } else if (checkedId == R.id.idea) {
                    category = FeedbackCategories.Idea;
                    postButton.setText(sendButton + " " + getText(R.string.feedback_idea));
                } else if (checkedId == R.id.problem) {
                    category = FeedbackCategories.Problem;
                    postButton.setText(sendButton + " " + getText(R.string.feedback_problem));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FeedbackTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the category-specific label so that onPostExecute can restore it after the
         * temporary "sending" text.
         */
        String buttonText = null;

        @Override
        protected void onPreExecute() {
            buttonText = postButton.getText().toString();
            postButton.setText(R.string.feedback_sending);
            // Disabling the button blocks a second send while this one is still in flight.
            postButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... texts) {
            try {
                // The language tag sent is fixed and does not follow the device locale.
                return feedback.sendFeedback(appName, "pt-PT", category, texts[0], texts[1], version);
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure becomes false, so onPostExecute shows the failure toast
                // instead of the exception reaching the task.
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            postButton.setText(buttonText);
            postButton.setEnabled(true);
            if (success) {
                Toast.makeText(getApplicationContext(), R.string.feedback_send_success, Toast.LENGTH_SHORT).show();
                // The activity closes only on success. On failure the typed text stays in place so
                // the user can retry.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.feedback_send_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
