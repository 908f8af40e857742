/*
 * Handles a click by asking the fragment's host to show the bucket list again.
 */
package com.minenia.reducepicture;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    BackClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.showBucketList();
    }

}
