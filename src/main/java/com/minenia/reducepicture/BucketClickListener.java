/*
 * Routes a click on an item's child view into the grid's item-click path.
 */
package com.minenia.reducepicture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

class BucketClickListener implements View.OnClickListener {

    final BucketAdapter adapter;

    private final ViewGroup gridView;
    private final View itemView;

    BucketClickListener(BucketAdapter adapter, ViewGroup gridView, View itemView) {
        this.adapter = adapter;
        this.gridView = gridView;
        this.itemView = itemView;
    }

    /**
     * Position and id are passed as 0 because BucketItemClickListener ignores both and reads the
     * bucket from itemView's tag. gridView must be a GridView or the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((GridView) gridView).performItemClick(itemView, 0, 0);
    }

}
