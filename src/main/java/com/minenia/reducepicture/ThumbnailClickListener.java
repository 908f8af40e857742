/*
 * Turns a tap on a cell into an item click on the staggered grid, passing the row id stored in the
 * thumbnail's tag. Position is always sent as 0, so the id is the only row information the click
 * carries.
 */
package com.minenia.reducepicture;

import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;

class ThumbnailClickListener implements View.OnClickListener{

	final ThumbnailAdapter adapter;
	private final ViewGroup parent;
	private final ThumbnailHolder holder;

	ThumbnailClickListener(ThumbnailAdapter adapter,ThumbnailHolder holder,ViewGroup parent){
		this.adapter = adapter;
		this.holder = holder;
		this.parent = parent;
	}

	@Override
	public void onClick(View v){
		long id = (Long) holder.thumbnail.getTag();
		((StaggeredGridView) parent).performItemClick(v, 0, id);
	}
}
