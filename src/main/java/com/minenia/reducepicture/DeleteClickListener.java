/*
 * Hands the adapter's checkedIds to the host for deletion, then returns the fragment and adapter
 * to mode 0.
 */
package com.minenia.reducepicture;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    DeleteClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The ids are read here, before the mode changes below.
        fragment.host.deleteSelected(fragment.adapter.checkedIds);
        fragment.applyModeAndOrder(0, -1);
        fragment.adapter.setMode(0);
    }
}
