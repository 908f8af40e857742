package com.minenia.reducepicture;

import android.view.View;
import android.widget.AdapterView;

import com.o1soft.lib.base.DebugLog;

/**
 * Acts on the selection spinner: position 1 checks every item, position 2 unchecks them, and any
 * other position is ignored.
 */
class SelectionSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ResizeFragment fragment;

    SelectionSpinnerListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.log(getClass().getSimpleName(), "onItemSelected:" + position);
        switch (position) {
            // The fragment flag and spinner reset run only when selectAll returns true.
            case 1: // Select all
                if (fragment.adapter.selectAll()) {
                    fragment.setAllChecked(true);
                    // Going back to position 0 lets the same action fire again later, because a
                    // spinner does not report picking the position it already shows.
                    fragment.selectionSpinner.setSelection(0);
                }
                break;
            case 2: // Unselect all
                // Mirrors the select-all branch and runs only when clearSelection returns true.
                if (fragment.adapter.clearSelection()) {
                    fragment.setAllChecked(false);
                    fragment.selectionSpinner.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
