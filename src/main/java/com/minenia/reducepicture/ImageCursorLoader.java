/*
 * Builds a MediaStore image query for one bucket or for all images, with a choice of three sort
 * orders. create picks the columns by platform level, the sort from an order code and the filter
 * from the bucket id. The loading itself is left to CursorLoader.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class ImageCursorLoader extends CursorLoader {

	public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * This static array is reassigned by every create call before being passed to the constructor.
	 */
	private static String[] PROJECTION;

	@SuppressLint("InlinedApi")
	public static ImageCursorLoader create(Context context, String bucketID, int order) {
		
		// From JELLY_BEAN on, WIDTH and HEIGHT are added as columns 10 and 11. Columns 0 to 9
		// match in both arrays, so readers can use those indexes on any level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			PROJECTION = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		    	MediaStore.Images.Media.ORIENTATION,
		    	MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.LATITUDE,
				MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT
			};
		} else {
			PROJECTION = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		    	MediaStore.Images.Media.ORIENTATION,
		    	MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.LATITUDE,
				MediaStore.Images.Media.LONGITUDE
			};
		}

		String sortOrder = null;
		// Example: 1 gives oldest first and 2 gives largest first, while 0, -1 or any other value
		// falls through to newest first.
		switch (order) {
		case 1:
			sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " ASC";
			break;
		case 2:
			sortOrder = MediaStore.Images.Media.SIZE + " DESC";
			break;
		default:
			sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		}

		String selection = null;
		String[] selectionArgs = null;
		// A null bucketID drops the filter, so every external image is returned.
		if(bucketID != null) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?";
			selectionArgs = new String[]{bucketID};
		}

		return new ImageCursorLoader(context, CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder);
	}

	private ImageCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	public Cursor loadInBackground() {
		// Make the query.
		return super.loadInBackground();
	}

}
