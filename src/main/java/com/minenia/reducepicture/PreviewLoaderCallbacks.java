/*
 * Takes the Uri produced by ReduceLoader, refreshes the preview with it, then either returns it to
 * the caller or shows a result dialog. In pick mode the activity finishes with RESULT_OK;
 * otherwise the dialog is posted to run after this callback.
 */
package com.minenia.reducepicture;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.minenia.utlib.android.ImagePreviewFragment;

/**
 * Runs ReduceLoader and shows or returns the resized image's Uri.
 */
class PreviewLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final PreviewActivity activity;

    PreviewLoaderCallbacks(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleResult(loader, (Uri) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return new ReduceLoader(activity, bundle);
    }

    public void handleResult(Loader loader, Uri data) {
        // A null result skips the preview update but still reaches the overlay and the pick-mode
        // return below, so a caller can receive RESULT_OK with no data.
        if (data != null) {
            // Update preview image and info in Fragment
            activity.imageUri = data;

            ImagePreviewFragment f = (ImagePreviewFragment) activity.getFragmentManager()
                    .findFragmentByTag("PREVIEW_FRAGMENT");
            if (f != null) {
                f.setImage(activity.imageUri, 31, R.drawable.ic_menu_resize_blue);
            }
        }

        activity.showOverlay();

        if (activity.app.pickMode) {
            // Back to Calling Activity with result
            Intent intent = new Intent();
            intent.setData(data);

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // With RESIZE_CREDITS at 0 the second test is false, so adFree false shows the dialog
            // and adFree true skips it.
            if (!activity.app.adFree || AppKeys.RESIZE_CREDITS > 0) {
                // The Handler uses the calling thread's looper, so the dialog is shown on a later
                // pass of that loop, after onLoadFinished returns.
                new Handler().post(new ShowResultDialogRunnable(this));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        activity.showOverlay();
    }

}
