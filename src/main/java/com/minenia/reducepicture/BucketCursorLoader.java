/*
 * Queries external MediaStore images, optionally filtered by folder path, and collapses the rows
 * to one per bucket, so each folder appears once with one image id. create builds the selection
 * and sort order, and loadInBackground runs the query and removes the repeats.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class BucketCursorLoader extends CursorLoader {

	public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Column order matters: loadInBackground reads indexes 0, 1 and 2 as the id, bucket id and
	 * display name.
	 */
	private static String[] PROJECTION = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, 
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, };

	@SuppressLint("InlinedApi")
	public static BucketCursorLoader create(Context context, boolean root, String reduceDir) {
        // This second folder always joins reduceDir in the filter below.
        final String smallSizeDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Minenia_Reduce/SmallSize";
        final StringBuilder sb = new StringBuilder();

        String selection = null;
		String[] selectionArgs = null;
        // A null reduceDir leaves the query unfiltered, listing every bucket.
        if(reduceDir != null) {
            // root: exclude both folders, otherwise list only them
            if(root) {
                // Example with root true: a reduceDir of "/sdcard/R" gives the pattern
                // "/sdcard/R%" plus the SmallSize pattern, and NOT(...) drops any image whose path
                // starts with either.
                sb.append("NOT ( ").append(MediaStore.Images.Media.DATA).append(" like ? OR ")
                        .append(MediaStore.Images.Media.DATA).append(" like ? )");
            } else {
                sb.append(MediaStore.Images.Media.DATA).append(" like ? OR ")
                        .append(MediaStore.Images.Media.DATA).append(" like ?");
            }
            selection = sb.toString();
            selectionArgs = new String[]{reduceDir + "%", smallSizeDir + "%"};
        }

        // Clearing the builder before reusing it for the sort clause keeps the selection text out
        // of the order string.
        sb.setLength(0);
        // Putting bucket id first keeps each bucket's rows adjacent, which the loop in
        // loadInBackground needs; a bucket split apart would be listed twice.
        sb.append(MediaStore.Images.Media.BUCKET_ID).append(" DESC, ");
		sb.append(MediaStore.Images.Media.DATE_MODIFIED).append(" DESC");
		String sortOrder = sb.toString();

		return new BucketCursorLoader(context, CONTENT_URI, PROJECTION,
				selection, selectionArgs, sortOrder);
	}

	private BucketCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	public Cursor loadInBackground() {
		// Make the query.
		Cursor sourceCursor = super.loadInBackground();
		String bucketId = "";
		// One row array is reused for every addRow call, with all three slots overwritten each
		// time.
		Object[] newRow = new Object[PROJECTION.length];
		MatrixCursor result = new MatrixCursor(PROJECTION);

        // Rows are sorted by bucket, so keep only the first row of each bucket
        while (sourceCursor.moveToNext()) {
            // Dates sort descending within a bucket, so the row kept here carries the _ID of that
            // bucket's most recently modified image.
            if(!bucketId.equals(sourceCursor.getString(1))) {
                newRow[0] = sourceCursor.getLong(0);
                newRow[1] = sourceCursor.getString(1);
                newRow[2] = sourceCursor.getString(2);
                result.addRow(newRow);
                bucketId = sourceCursor.getString(1);
            }
        }

		if (sourceCursor != null && !sourceCursor.isClosed()) {
			sourceCursor.close();
		}

		return result;
	}
}
