/*
 * Binds the rows of an image-bucket cursor to item views. newView inflates the item layout once
 * and caches its thumbnail and title views in a ViewHolder set as the view's tag. bindView refills
 * that holder each time the view is reused for another row: column 0 is the image id, column 1 the
 * bucket id, and column 2 the title.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.squareup.picasso.Picasso;

public class BucketAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    public BucketAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = inflater.inflate(R.layout.layout_bucket_item, null);

        ViewHolder holder = new ViewHolder(this);
        holder.thumbnail = (ImageView) retView.findViewById(R.id.imgPict);
        // The click listener is attached only here, once per inflated view. bindView later reuses
        // the same view and holder for other rows without replacing the listener.
        holder.thumbnail.setOnClickListener(new BucketClickListener(this,parent,retView));
        holder.title = (TextView) retView.findViewById(R.id.textView1);
        retView.setTag(holder);
        return retView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.bucketId = cursor.getString(1);

        holder.title.setText(cursor.getString(2));
        // The thumbnail URI is BucketCursorLoader.CONTENT_URI with the row's id from column 0
        // appended. The image is scaled and center-cropped to 96 by 96 pixels.
        Picasso.with(context)
                .load(ContentUris.withAppendedId(BucketCursorLoader.CONTENT_URI, cursor.getLong(0)))
                .resize(96, 96).centerCrop().into(holder.thumbnail);

    }
}
