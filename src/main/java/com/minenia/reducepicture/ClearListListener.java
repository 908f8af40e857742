/*
 * On a negative dialog answer, empties the activity's selectedItems so the selection is discarded.
 */
package com.minenia.reducepicture;

import com.o1soft.lib.base.OnNegativeListener;

class ClearListListener implements OnNegativeListener {

    final MainActivity activity;

    ClearListListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(int which) {
        activity.selectedItems.clear();
    }
}
