package com.minenia.reducepicture;

import android.view.View;

/**
 * Reloads the grid with the order stored in the clicked view's tag.
 */
class TagClickListener implements View.OnClickListener {

    final ResizeFragment fragment;

    TagClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; a missing or other tag throws here.
        int newOrder = (Integer) v.getTag();
        // This fills the first argument and leaves the second at -1, the opposite of
        // SpinnerSelectionListener.
        fragment.reloadWithOrder(newOrder, -1);
    }

}
