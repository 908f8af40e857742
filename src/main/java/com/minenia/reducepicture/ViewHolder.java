/*
 * Caches a folder cell's thumbnail and title views plus its bucket id.
 */
package com.minenia.reducepicture;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    final BucketAdapter adapter;

    ImageView thumbnail;
    TextView title;

    /**
     * BucketItemClickListener reads this, together with the title's text, to open the folder.
     */
    String bucketId;

    ViewHolder(BucketAdapter adapter) {
        this.adapter = adapter;
    }
}
