/*
 * Opens the host's resize dialog for the adapter's checkedIds, then returns the fragment and
 * adapter to mode 0, in that order.
 */
package com.minenia.reducepicture;

import android.view.View;

class ResizeClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    ResizeClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.showResizeDialog(fragment.adapter.checkedIds);
        fragment.applyModeAndOrder(0, -1);
        fragment.adapter.setMode(0);
    }
}
