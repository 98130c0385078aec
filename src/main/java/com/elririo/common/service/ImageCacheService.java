/*
 * Downloads and caches images for callers. Each intent names an image URI, an id, an optional
 * file-name prefix, an optional cache threshold and a ResultReceiver. onHandleIntent decodes the
 * file from the app cache directory if it is there. Otherwise it sends STATUS_DOWNLOADING, fetches
 * the image through fetchBitmap and saves it as JPEG. It then sends STATUS_SUCCESS with the bitmap
 * and id, or STATUS_ERROR. When the service is destroyed, cleanFiles measures the cache through
 * getCacheDirSize, which also fills mTempFileList sorted oldest first, and deletes from the front
 * of that list once the size exceeds the threshold.
 */
package com.elririo.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageCacheService extends IntentService {
    private static final String TAG = "ImageCacheService";
    private static final boolean LOGV = Log.isLoggable(TAG, Log.VERBOSE);

    public static final String EXTRA_CALLBACK = "callback";

    public static final String BITMAP_DATA = "data";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_PREFIX_ID = "item_prefix_id";

    public static final String EXTRA_CACHE_THREASHOLD = "cache_threashold";

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_ERROR = -1;
    
    /**
     * 1000*1024 = 1,024,000 bytes. It is only ever raised: an intent value below the current one
     * is ignored, so it holds the largest threshold this instance has seen.
     */
    private long mCacheThreashold = 1000*1024; //1MB default
    private File mChacheDir;
    /**
     * Filled and sorted by getCacheDirSize; cleanFiles reads it only after that call.
     */
    private List<File> mTempFileList;
    /**
     * Replaced in the constructor by a client with 15-second connect and socket timeouts.
     */
    private DefaultHttpClient mClient = new DefaultHttpClient();



    public ImageCacheService() {
        super("ImageCacheService");
		HttpParams httpParams = new BasicHttpParams();
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        mClient = new DefaultHttpClient(httpParams);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        /*
         * Lets check if we have this file in our cache dir,
         * and if we have it - don't bother fetching it from the internet
         */

        mChacheDir = this.getCacheDir();
        Bitmap bitmap = null;

        Uri uri = intent.getData();

        // A missing id defaults to 0; the id is echoed back in the success bundle.
        int id = intent.getIntExtra(ITEM_ID, 0);
        long threashold = intent.getLongExtra(EXTRA_CACHE_THREASHOLD, mCacheThreashold);
        
        String prefix = "";
		if (intent.hasExtra(ITEM_PREFIX_ID)) prefix = intent.getStringExtra(ITEM_PREFIX_ID);
		if (threashold >= mCacheThreashold) {
			mCacheThreashold = threashold;
		}

        // Example: prefix "a_" and a URI ending in /photo.jpg give the cache file a_photo.jpg;
        // with no prefix it is photo.jpg.
        String filename = prefix + uri.getLastPathSegment();

        // Every path below calls send on this callback, so the intent must carry one.
        final ResultReceiver callback = intent.getParcelableExtra(EXTRA_CALLBACK);

        
        if (filename != null) {
            final File img = new File(mChacheDir, filename);
            // A name whose canonical path leaves the cache directory, for example one containing
            // "..", gets no bitmap and ends in STATUS_ERROR.
            if (!isInCacheDir(img)) {
                bitmap = null;
            } else if (!img.exists()) {
                // if file is not in cache, download it
                callback.send(STATUS_DOWNLOADING, Bundle.EMPTY);
                // A failed download leaves bitmap null: nothing is written, and the caller gets
                // STATUS_ERROR after STATUS_DOWNLOADING.
                bitmap = fetchBitmap(uri);
                if(bitmap != null) {
	                try {
	                    //put the downloaded file in the application's cache dir
	                    FileOutputStream fos = new FileOutputStream(img);
	                    // The image is re-encoded as JPEG at quality 100 whatever the source
	                    // format, so the cached copy has no transparency.
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                    fos.close();
	                    
	                    // Marks the file for deletion when the VM exits normally; the size-based
	                    // trimming in cleanFiles works independently of this.
	                    img.deleteOnExit();
	                } catch (IOException e) {
	                    // A write failure still returns the downloaded bitmap to the caller; only
	                    // the cached copy is lost.
	                    e.printStackTrace();
	                }
            	}
            } else {
                // A cached file that fails to decode gives null and so STATUS_ERROR; the file
                // stays in place.
                bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
            }
        }


        if (bitmap == null) {
            callback.send(STATUS_ERROR,Bundle.EMPTY);
        } else {
            final Bundle bundle = new Bundle();
            bundle.putParcelable(BITMAP_DATA, bitmap);
            bundle.putInt(ITEM_ID, id);
            callback.send(STATUS_SUCCESS, bundle);
        }
    }

    private boolean isInCacheDir(File file) {
        try {
            // The separator is appended so that a sibling such as "cache2" does not pass as inside
            // "cache". Canonical paths resolve ".." first.
            String base = mChacheDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The URL is rebuilt from protocol, host, port, path and query, so only the fragment is
     * dropped. Returns null on an I/O error or an undecodable body.
     */
    private synchronized Bitmap fetchBitmap(Uri uri) {
        Bitmap result = null;
        try {
            URL url = new URL(uri.toString());
            // only spaces in the encoded path are escaped
            String path = uri.getEncodedPath().replace(" ", "%20");
            String URL = url.getProtocol()+"://"+url.getAuthority()+path
                    +(uri.getEncodedQuery() != null ? "?"+uri.getEncodedQuery() : "");
            if (LOGV) Log.v(TAG, "URL:  " + URL);
            HttpGet getRequest = new HttpGet(URL);
            HttpResponse getResponse = mClient.execute(getRequest);
            // Buffering reads the whole body into memory, so decoding works from a complete copy.
            HttpEntity getResponseEntity = new BufferedHttpEntity(getResponse.getEntity());
            // decodeStream gives null for a body it cannot decode, which the caller treats as a
            // failed download.
            result = BitmapFactory.decodeStream(getResponseEntity.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void cleanFiles() {
        long size = getCacheDirSize();
        if (LOGV) Log.v(TAG, "Cache dir is: " + size + " Bytes.");
        // Example: with the default 1,024,000-byte threshold, a 1,200,000-byte cache is trimmed,
        // and trimming stops once the total is under 204,800 bytes.
        if (size > mCacheThreashold) {
	        int count = 0;
	        // oldest files first, until the cache is below 20% of the threshold
	        for (final File file : mTempFileList) {
	        	long fileSize = file.length();
	            // A file that fails to delete is skipped, and its size still counts toward the
	            // total.
	            if (file.delete()) {
	            	count++;
	            	size -= fileSize;
	            }
        		if (size < 0.2 * mCacheThreashold) break;
	        }
	        if (LOGV) Log.v(TAG, "Deleted " + count + ".");
        }
    }

    private long getCacheDirSize() {
        final File dir = new File(mChacheDir.getPath());
        long size = 0;
        mTempFileList = new ArrayList<File>();
        // Only top-level entries of the cache directory are summed.
        for (final File file : dir.listFiles()) {
        	mTempFileList.add(file);
            size += file.length();
        }
        //order list by last mod date;
        Collections.sort(mTempFileList, new FileModifiedComparator());
        return size;
    }

	@Override
	public void onDestroy() {
		// Cache trimming happens only here, once per service lifetime, not after each request.
		cleanFiles();
		// Each instance has its own client: its pooled connections go with it.
		mClient.getConnectionManager().shutdown();
		super.onDestroy();
	}
	
	/**
	 * Orders files by ascending lastModified. It returns -1, 0 or 1 rather than a difference,
	 * since the difference of two long timestamps may not fit an int.
	 */
	class FileModifiedComparator implements Comparator<File> {

	    @Override
	    public int compare(final File f1, final File f2) {
	        if (f1.lastModified() > f2.lastModified()) {
	            return 1;
	        } else if (f1.lastModified() < f2.lastModified()) {
	            return -1;
	        }
	        return 0;
	    }
	}

}
