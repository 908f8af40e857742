/*
 * Maps the checked radio button to a page number and shows that page's fragment.
 */
package com.minenia.reducepicture;

import android.widget.RadioGroup;

import com.kuaisuyasuotupiangongju.hgf.R;

class PageCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final MainActivity activity;

    PageCheckedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rdoReduceGallery gives page 1. Any other checked id, including -1 when the group is
        // cleared, gives 0.
        activity.page = (checkedId == R.id.rdoReduceGallery) ?
                1 : 0;
        activity.showFragment(activity.page, null, null);
    }

}
