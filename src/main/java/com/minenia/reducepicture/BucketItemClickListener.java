/*
 * Opens the tapped folder by passing the cell's bucket id and shown title to the fragment's
 * listener.
 */
package com.minenia.reducepicture;

import android.view.View;
import android.widget.AdapterView;

class BucketItemClickListener implements AdapterView.OnItemClickListener {

    final BucketFragment fragment;

    BucketItemClickListener(BucketFragment frag) {
        fragment = frag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the bucket from the view's ViewHolder tag rather than from position or id, so
        // BucketClickListener's zero arguments still resolve the right bucket.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        fragment.listener.openBucket(viewHolder.bucketId, viewHolder.title.getText().toString());
    }

}
