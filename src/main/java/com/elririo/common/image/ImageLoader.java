package com.elririo.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into image views. What it loaded stays in memory and in a file
 * of the app's cache folder; the stub shows until the image is there, or when it cannot be had.
 */
public class ImageLoader {

	private static final int DEFAULT_REQUIRED_SIZE = 70;
	private static final int TIMEOUT = 15000;

	public interface OnImageLoadedListener {
		void onImageLoaded(ImageView imageView, Bitmap bitmap);
	}

	private final int stubResId;
	private final File cacheDir;
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The URL each view waits for: a view reused for another URL drops the older image.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int stubResId) {
		this.stubResId = stubResId;
		this.cacheDir = context.getCacheDir();
	}

	public void DisplayImage(String url, ImageView imageView, OnImageLoadedListener listener) {
		DisplayImage(url, imageView, stubResId, DEFAULT_REQUIRED_SIZE, listener);
	}

	public void DisplayImage(final String url, final ImageView imageView, final int stubResId, final int requiredSize,
			final OnImageLoadedListener listener) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(url, imageView, bitmap, listener);
			return;
		}
		imageView.setImageResource(stubResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url, requiredSize);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						show(url, imageView, loaded, listener);
					}
				});
			}
		});
	}

	private void show(String url, ImageView imageView, Bitmap bitmap, OnImageLoadedListener listener) {
		if (!url.equals(imageViews.get(imageView)))
			return;
		imageView.setImageBitmap(bitmap);
		if (listener != null)
			listener.onImageLoaded(imageView, bitmap);
	}

	/**
	 * From the cache file, else downloaded into it; null when it cannot be had.
	 */
	private Bitmap getBitmap(String url, int requiredSize) {
		File file = new File(cacheDir, "img_" + Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			}
			Bitmap bitmap = decode(file, requiredSize);
			if (bitmap == null)
				file.delete();
			return bitmap;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	/**
	 * Decodes with the largest power-of-two reduction that keeps both sides at least requiredSize.
	 */
	private static Bitmap decode(File file, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
