package com.elririo.common.news.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Html.ImageGetter that returns a blank placeholder at once and fills it in after the image
 * downloads in the background.
 */
public class UrlImageParser implements Html.ImageGetter {
    Context context;
    View container;

    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh
     * the container
     */
    public UrlImageParser(View container, Context context) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();

        // Get the source asynchronously
        ImageGetterAsyncTask getterTask =
                new ImageGetterAsyncTask(urlDrawable, container);
        // Html.fromHtml calls this synchronously for each img tag, so the download must not block
        // here.
        getterTask.execute(source);

        // Return the source without delay
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        UrlDrawable urlDrawable;
        AppCompatTextView parentContainer;

        public ImageGetterAsyncTask(UrlDrawable urlDrawable, View container) {
            this.urlDrawable = urlDrawable;
            // The container must be an AppCompatTextView; any other view makes this cast, and so
            // getDrawable, throw.
            this.parentContainer = (AppCompatTextView) container;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // nothing to show when the image could not be loaded
            if (result == null) {
                return;
            }

            // set the correct bound according to the result from HTTP call
            urlDrawable.setBounds(0, 0, parentContainer.getWidth(),
                    parentContainer.getWidth() *
                            result.getIntrinsicHeight() / result.getIntrinsicWidth());

            // change the reference of the current drawable to the result
            // from the HTTP call
            urlDrawable.drawable = result;

            // Redraw the image by invalidating the container
            UrlImageParser.this.container.requestLayout();
            UrlImageParser.this.container.invalidate();

            // Setting the same text again makes the TextView lay out the spans with the
            // placeholder's new size.
            parentContainer.setText(parentContainer.getText());

        }

        /***
         * Get the Drawable from URL
         */
        public Drawable fetchDrawable(String urlString) {
            try {
                InputStream is = fetch(urlString);
                // A network error, an undecodable stream (null drawable) or a zero intrinsic width
                // all land in the catch and yield null.
                Drawable drawable = Drawable.createFromStream(is, "src");


                drawable.setBounds(0, 0, parentContainer.getWidth(),
                        parentContainer.getWidth() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());

                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet request = new HttpGet(urlString);
                HttpResponse response = httpClient.execute(request);
                // Read whole into memory, so the connection is closed before decoding.
                return new BufferedHttpEntity(response.getEntity()).getContent();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Zero-sized and blank until onPostExecute assigns the downloaded drawable.
     */
    public class UrlDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
