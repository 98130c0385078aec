/*
 * Shows a list of LatestNews in which position 0 is a large header with the full image and every
 * other position is a compact row with a thumbnail. Both kinds show a title, subtitle, date and
 * favorite and flag markers. An image bitmap already stored on the item is drawn directly.
 * Otherwise a placeholder is shown and the application's shared ImageLoader fetches the URL, and
 * each displayed image is dimmed through DrawableUtils. A ResultReceiver attached to an
 * ImageCacheService intent writes returned bitmaps back into items by position and refreshes the
 * list. cancel stops that service and makes the receiver ignore later results. reloadItems
 * replaces the contents.
 */
package com.elririo.healthnews.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elririo.common.image.ImageLoader;
import com.elririo.common.news.model.LatestNews;
import com.elririo.common.news.utils.Utils;
import com.elririo.common.service.ImageCacheService;
import com.elririo.common.utils.DrawableUtils;
import com.elririo.healthnews.R;
import com.elririo.healthnews.common.HealthNewsApplicationContext;

import java.text.DateFormat;
import java.util.ArrayList;

public class LatestNewsAdapter extends ArrayAdapter<LatestNews> {
	/**
	 * Target size passed to the image loader for the header's full image only. Thumbnails use the
	 * loader's default call.
	 */
	private static final int HEADER_IMG_REQUIRED_SIZE = 320;

	private static final int HEADER_TAG = 0;

	private LayoutInflater mInflater = null;
	private Intent mImageCacheIntent;
	private HealthNewsApplicationContext mAppContext;
	/**
	 * Set only by cancel. Once true, results that arrive later no longer touch items or refresh
	 * the list.
	 */
	private boolean stopImageCacheService = false;

	private static class ViewHolder {

		TextView date;

		ImageView img;

		ViewGroup rowLayout;

		TextView subtitle;

		TextView title;

		ImageView favorite;
		
		ImageView flagged;

	}

	public LatestNewsAdapter(Context context, int resource, ArrayList<LatestNews> rowItems) {
		super(context, resource, rowItems);

		this.mInflater = LayoutInflater.from(context);

		mImageCacheIntent = new Intent(getContext(), ImageCacheService.class);
		// Handler() binds to the looper of the thread running the constructor, so results are
		// delivered on that thread, which must have a looper.
		mImageCacheIntent.putExtra(ImageCacheService.EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (stopImageCacheService) {
					return;
				}
				// Only a success is used. ITEM_ID is a list position. Position 0 receives the
				// full image and every other position the thumbnail. A null bitmap clears the URL
				// so getView falls back to the placeholder instead of loading again.
				if (resultCode == ImageCacheService.STATUS_SUCCESS) {

					Bitmap bitmap = resultData.getParcelable(ImageCacheService.BITMAP_DATA);
					int itemPos = resultData.getInt(ImageCacheService.ITEM_ID);
					LatestNews myItem = getItem(itemPos);

					if ((itemPos == 0) && (myItem != null)) {
						if (bitmap == null) {
							myItem.setImageUrl(null);
						} else {
							myItem.setImage(bitmap);
						}
					} else {
						if (myItem != null) {
							if (bitmap == null) {
								myItem.setThumbImageUrl(null);
							} else {
								myItem.setThumbImage(bitmap);
							}
						}
					}

					// Triggers getView again, so the stored bitmap is drawn or, after a null
					// result, the placeholder is shown.
					notifyDataSetChanged();
				}

			}
		});

		// Requires the app's Application class to be HealthNewsApplicationContext, which supplies
		// the shared ImageLoader.
		mAppContext = (HealthNewsApplicationContext) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LatestNews row = getItem(position);
		if (row == null) {
			return null;
		}

		ViewHolder holder = null;

		if (convertView == null) {

			// Header and row layouts are inflated by view type. Because getViewTypeCount reports
			// two types, a recycled convertView always comes from the same kind of layout.
			if (getItemViewType(position) == HEADER_TAG) {
				convertView = mInflater.inflate(R.layout.latest_news_list_header, null);
			} else {
				convertView = mInflater.inflate(R.layout.latest_news_list_row, null);
			}

			holder = new ViewHolder();

			holder.rowLayout = (ViewGroup) convertView.findViewById(R.id.news_row_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.news_image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.favorite = (ImageView) convertView.findViewById(R.id.favorite_image);
            holder.flagged = (ImageView) convertView.findViewById(R.id.flag_image);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(row.getTitle());
		holder.subtitle.setText(row.getSubtitle());
		holder.date.setText(Utils.getDateAsString(getContext(), row.getDate()));

		// If we are working on header
		if (getItemViewType(position) == HEADER_TAG) { // Large item
			// A blank or whitespace-only URL counts as absent, so only the placeholder is shown
			// and no load is started.
			if ((row.getImageUrl() != null) && (row.getImageUrl().trim().length() > 0)) { // If we got the big image
				if (row.getImage() != null) { // Set it
					holder.img.setImageBitmap(row.getImage());
                    // Draws the bitmap, then replaces it with a dimmed copy of the drawable that
                    // setImageBitmap just created.
                    holder.img.setImageDrawable(getDimmedDrawable(holder.img.getDrawable()));
				} else {
					holder.img.setImageResource(R.drawable.alert_img);

					mAppContext.getImageLoader().DisplayImage(row.getImageUrl(), holder.img, R.drawable.alert_img, HEADER_IMG_REQUIRED_SIZE,
							new ImageLoader.OnImageLoadedListener() {

								@Override
								public void onImageLoaded(ImageView imageView, Bitmap loadedImage) {
									 imageView.setImageDrawable(getDimmedDrawable(imageView.getDrawable()));
								}

							});
				}

			} else {
				holder.img.setImageResource(R.drawable.alert_img);
			}

			// Overrides the date set above for the header, using the long DateFormat.FULL form
			// instead of Utils.getDateAsString.
			holder.date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(row.getDate()));

			if (row.isFavorite()) {
				holder.favorite.setVisibility(View.VISIBLE);
			} else {
				holder.favorite.setVisibility(View.GONE);
			}

			if (row.isFlagged()) {
				holder.flagged.setVisibility(View.VISIBLE);
			} else {
				holder.flagged.setVisibility(View.GONE);
			}
		} else { // Thumb Item
			if ((row.getThumbImageUrl() != null) && (row.getThumbImageUrl().trim().length() > 0)) {
				if (row.getThumbImage() != null) {
					holder.img.setImageBitmap(row.getThumbImage());
                    holder.img.setImageDrawable(getDimmedDrawable(holder.img.getDrawable()));
					// A real thumbnail is cropped to fill the view. The placeholder branches use
					// FIT_START instead, and the loader callback switches back to CENTER_CROP once
					// the image arrives.
					holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					holder.img.setImageResource(R.drawable.alert_img_xsmall);
					holder.img.setScaleType(ImageView.ScaleType.FIT_START);
					mAppContext.getImageLoader().DisplayImage(row.getThumbImageUrl(), holder.img, new ImageLoader.OnImageLoadedListener() {

						@Override
						public void onImageLoaded(ImageView imageView, Bitmap loadedImage) {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageDrawable(getDimmedDrawable(imageView.getDrawable()));
						}

					});

				}

			} else {
				holder.img.setImageResource(R.drawable.alert_img_xsmall);
				holder.img.setScaleType(ImageView.ScaleType.FIT_START);

			}

			if (row.isFavorite()) {
				holder.favorite.setVisibility(View.VISIBLE);
			} else {
				holder.favorite.setVisibility(View.GONE);
			}
			
			if (row.isFlagged()) {
				holder.flagged.setVisibility(View.VISIBLE);
			} else {
				holder.flagged.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public void reloadItems(ArrayList<LatestNews> reloadedItems) {
		clear();

		// Clears first so the result holds exactly reloadedItems in their order. Old items,
		// including any cached bitmaps, are dropped.
		versionAddAll(reloadedItems);

		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void versionAddAll(ArrayList<LatestNews> reloadedItems) {
		// ArrayAdapter.addAll exists only from Honeycomb (API 11) on. Older devices add items one
		// by one, and the lint annotation covers the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for (LatestNews myItem : reloadedItems) {
				super.add(myItem);
			}
		} else {
			super.addAll(reloadedItems);
		}
	}

	/**
	 * Stops the image cache service for this intent, then sets the flag so results already queued
	 * are ignored.
	 */
	public void cancel() {
		if (mImageCacheIntent != null) {
			getContext().stopService(mImageCacheIntent);
		}

		this.stopImageCacheService = true;
	}
	
	private Drawable getDimmedDrawable(Drawable drawable) {
	    return DrawableUtils.getDimmedDrawable(this.getContext(), drawable);
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header. Every other position uses type 1, which matches the two
		// types counted below.
		return (position == 0) ? HEADER_TAG : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
