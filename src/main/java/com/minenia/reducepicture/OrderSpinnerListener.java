package com.minenia.reducepicture;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reloads using the spinner position as the order, the second argument.
 */
class OrderSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ResizeFragment fragment;

    OrderSpinnerListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first argument stays -1, the opposite of ModeClickListener.
        fragment.reloadWithModeAndOrder(-1, position);
    }

    /**
     * Nothing to do: a spinner with items always has a selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
