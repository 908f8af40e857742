/*
 * Builds the folder loader from the fragment's arguments and swaps each result into the adapter,
 * clearing it on reset.
 */
package com.minenia.reducepicture;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

/**
 * Feeds bucket rows from BucketCursorLoader into the fragment's adapter.
 */
class BucketLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final BucketFragment fragment;

    BucketLoaderCallbacks(BucketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Missing keys fall back to root true and a null reduceDir. A null reduceDir leaves the
        // query unfiltered, so every bucket is listed.
        boolean root = args.getBoolean("ROOT", true);
        String reduceDir = args.getString("REDUCE_DIR", null);
        return BucketCursorLoader.create(fragment.getActivity(), root, reduceDir);
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        fragment.adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releasing the cursor here keeps the adapter from holding one the loader is resetting.
        fragment.adapter.swapCursor(null);
    }
}
