/*
 * Shares the adapter's checkedIds through the host, then sets the fragment and adapter back to
 * mode 0.
 */
package com.minenia.reducepicture;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    ShareClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.shareSelected(fragment.adapter.checkedIds);
        fragment.applyModeAndOrder(0, -1);
        fragment.adapter.setMode(0);
    }
}
