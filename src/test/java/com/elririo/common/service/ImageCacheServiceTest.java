/*
 * Exercises the image cache service under Robolectric against the test server. Each intent carries
 * a ResultReceiver that appends every status code and bundle it receives to two shared lists, and
 * run starts the service and waits until a success or error code arrives. The tests check download
 * then cache reuse, refusal of a name that escapes the cache folder, and trimming of the oldest
 * cache files when the service is destroyed.
 */
package com.elririo.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.elririo.healthnews.StubServer;
import com.elririo.healthnews.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The image cache service, given intents as its callers build them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheServiceTest {

    /**
     * Synchronized because a ResultReceiver built with a null Handler runs onReceiveResult on
     * whatever thread sends, which may not be the test thread.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled in step with codes, so answers.get(i) is the bundle sent with codes.get(i).
     */
    private final List<Bundle> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Started before each test so every intent's URL can be served.
        StubServer.start();
    }

    private Intent imageIntent(String uri, int itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCacheService.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra(ImageCacheService.ITEM_ID, itemId);
        intent.putExtra(ImageCacheService.EXTRA_CALLBACK, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultData);
                codes.add(resultCode);
            }
        });
        return intent;
    }

    /**
     * Runs the service on the intent until it has answered with a success or an error.
     */
    private ServiceController<ImageCacheService> run(Intent intent) {
        ServiceController<ImageCacheService> controller = Robolectric.buildService(ImageCacheService.class, intent).create();
        // Flags 0 and start id 1; the command may finish on another thread, hence the wait that
        // follows.
        controller.startCommand(0, 1);
        Wait.until("the service's answer", () -> codes.contains(ImageCacheService.STATUS_SUCCESS)
                || codes.contains(ImageCacheService.STATUS_ERROR));
        return controller;
    }

    @Test
    public void downloadsAnImageThenServesItFromTheCache() {
        String image = StubServer.url("/images/news-101.png");
        run(imageIntent(image, 7));
        // A first fetch reports downloading, then success with the bitmap, so the success bundle
        // is at index 1.
        assertEquals(List.of(ImageCacheService.STATUS_DOWNLOADING, ImageCacheService.STATUS_SUCCESS), codes);
        Bitmap bitmap = answers.get(1).getParcelable(ImageCacheService.BITMAP_DATA);
        assertNotNull(bitmap);
        assertEquals(7, answers.get(1).getInt(ImageCacheService.ITEM_ID));
        // The file is stored under the last path segment of the URL.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "news-101.png").exists());

        // Only codes is cleared; answers keeps the first run's bundles, and the next check reads
        // only codes.
        codes.clear();
        run(imageIntent(image, 8));
        // The same URL with a new item id now succeeds with no downloading step, as the file is
        // already cached.
        assertEquals(List.of(ImageCacheService.STATUS_SUCCESS), codes);
    }

    @Test
    public void nameOutsideTheCacheFolderAnswersError() {
        // The encoded "../" segments name a file above the cache folder; the service answers with
        // a lone error and never reports downloading.
        run(imageIntent(StubServer.url("/images/..%2F..%2Fnews-101.png"), 1));
        assertEquals(List.of(ImageCacheService.STATUS_ERROR), codes);
    }

    @Test
    public void endingTrimsTheOldestFilesOfAFullCache() throws IOException {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // 900 KB, 300 KB and 100 KB files with modification times 1000, 2000 and 3000 ms, so
        // trimming meets them in that order.
        File oldest = cachedFile(cache, "a.jpg", 900 * 1024, 1000);
        File older = cachedFile(cache, "b.jpg", 300 * 1024, 2000);
        File newest = cachedFile(cache, "c.jpg", 100 * 1024, 3000);

        // destroy is what triggers the trimming; the two oldest files go and the newest stays.
        run(imageIntent(StubServer.url("/images/news-102.png"), 1)).destroy();
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newest.exists());
    }

    private static File cachedFile(File dir, String name, int size, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Sets the age that orders the files for trimming.
        file.setLastModified(modified);
        return file;
    }
}
