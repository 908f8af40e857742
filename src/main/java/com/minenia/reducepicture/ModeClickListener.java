package com.minenia.reducepicture;

import android.view.View;

/**
 * Reloads the grid in the mode stored in the clicked view's tag: 1 multi-select, 0 single.
 */
class ModeClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    ModeClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; a missing or other tag throws here.
        int newMode = (Integer) v.getTag();
        // This fills the first argument and leaves the second at -1, the opposite of
        // OrderSpinnerListener.
        fragment.reloadWithModeAndOrder(newMode, -1);
    }

}
