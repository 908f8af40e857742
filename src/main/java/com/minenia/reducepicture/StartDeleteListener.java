/*
 * On a positive dialog answer, shows an ongoing deleting overlay, then starts ResizeService with
 * MODE 1, the selected ids and a Messenger for replies.
 */
package com.minenia.reducepicture;

import android.content.Intent;
import android.os.Messenger;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.lib.base.OnPositiveListener;

class StartDeleteListener implements OnPositiveListener {

    final MainActivity activity;

    StartDeleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int type) {
        // Show overlay
        activity.overlayLayout.setType(2)
                .setOngoing(true)
                .setText(activity.getString(R.string.notify_text_deleting))
                .setTicker(activity.getString(R.string.notify_ticker_deleting))
                .show();

        Intent intent = new Intent(activity.getApplicationContext(), ResizeService.class);
        intent.putExtra("MODE", 1);
        intent.putExtra("ID_MAP", activity.selectedItems);
        // The Messenger wraps resizeHandler, so any messages the service sends through it are
        // handled by that handler.
        intent.putExtra("com.minenia.reducepicture.EXTRA_RESIZE_MESSENGER", new Messenger(activity.resizeHandler));
        activity.startService(intent);
    }

}
