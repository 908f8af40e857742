/*
 * Shows the resize-done dialog with the interstitial ad unit, reusing a dialog already registered
 * under its tag.
 */
package com.minenia.reducepicture;

import android.app.FragmentManager;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.ad.AdMessageDialog;

class ShowResultDialogRunnable implements Runnable {

    final PreviewLoaderCallbacks callbacks;

    ShowResultDialogRunnable(PreviewLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        FragmentManager fm = callbacks.activity.getFragmentManager();
        // Looking up the tag first keeps repeated runs from creating a second dialog; a new one is
        // built only when none is found.
        AdMessageDialog f = (AdMessageDialog) fm.findFragmentByTag("TAG_AD_MSG_RESIZE_DIALOG");

        if (f == null) {
            f = AdMessageDialog
                    .newInstance(0,
                            callbacks.activity.getString(R.string.dialog_msg_reduce_done),
                            AppKeys.AD_UNIT_INTERSTITIAL);
        }
        // The tag matches the lookup above, so later runs find this dialog and leave it shown.
        if (!f.isAdded()) f.show(fm, "TAG_AD_MSG_RESIZE_DIALOG");
    }

}
