/*
 * Connects loader 200 to the fragment: it creates an image cursor loader for the bucket and order
 * in the args, hands each loaded cursor to the thumbnail adapter, and empties the adapter on
 * reset. Every swap is followed by a count refresh on the fragment.
 */
package com.minenia.reducepicture;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

class ResizeLoaderCallbacks implements LoaderManager.LoaderCallbacks{

	final ResizeFragment fragment;

	ResizeLoaderCallbacks(ResizeFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		swapCursor(loader, (Cursor) cursor);
		// The checks kept in the adapter count again, as a reset reported zero for them.
		fragment.onCountChanged(fragment.adapter.checkedIds.size());
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Missing keys give a null bucket and order 0.
		String bucketId = args.getString("BUCKET_ID", null);
		int order = args.getInt("ORDER", 0);
		return ImageCursorLoader.create(fragment.getActivity(), bucketId, order);
	}

	public void swapCursor(Loader loader, Cursor cursor) {
		fragment.adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		fragment.adapter.swapCursor(null);
		fragment.onCountChanged(0);
	}
}
