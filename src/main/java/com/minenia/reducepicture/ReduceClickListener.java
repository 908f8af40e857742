package com.minenia.reducepicture;

import android.view.View;

/**
 * Reduces the picture that the preview shows.
 */
class ReduceClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    ReduceClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reduce();
    }
}
