/*
 * Forwards a tapped grid item's row id to the fragment's host.
 */
package com.minenia.reducepicture;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {

    final ResizeFragment fragment;

    GridItemClickListener(ResizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // host may be null; a click then does nothing instead of throwing.
        if (fragment.host != null) {
            fragment.host.onImageSelected(id);
        }
    }

}
