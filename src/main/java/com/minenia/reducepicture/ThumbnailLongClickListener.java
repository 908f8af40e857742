/*
 * Forwards a long press on a cell to the parent grid's long-click handling, which is
 * GridLongClickListener in the fragment, and consumes the event by returning true.
 */
package com.minenia.reducepicture;

import android.view.View;
import android.view.ViewGroup;

class ThumbnailLongClickListener implements View.OnLongClickListener{

	final ThumbnailAdapter adapter;
	private final ViewGroup parent;

	ThumbnailLongClickListener(ThumbnailAdapter adapter,ViewGroup parent){
		this.adapter = adapter;
		this.parent = parent;
	}

	@Override
	public boolean onLongClick(View v){
		parent.performLongClick();
		return true;
	}
}
