package com.minenia.reducepicture;

import android.os.Handler;
import android.os.Message;

import com.kuaisuyasuotupiangongju.hgf.R;

import java.lang.ref.WeakReference;

/*Class which handles incoming progress messages for MainActivity*/
/*Holds the activity weakly to prevent leaking*/
public class MainHandler extends Handler {
    private final WeakReference activityRef;

    public MainHandler(MainActivity activity) {
        // Using a weak ref to prevent leaking the MainActivity
        this.activityRef = new WeakReference(activity);
    }

    // Dispatches a message by its arg1 code
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Check if we still have a reference of MainActivity
        MainActivity activity = (MainActivity) this.activityRef.get();
        if (activity != null) {
            // 8 shows the overlay, 0 reports progress in arg2, a negative value is an error, 9
            // means resize done, and 10 means delete done. Other codes only apply msg.obj.
            if (msg.arg1 == 8) {
                activity.showReducingOverlay();
            } else if (msg.arg1 == 0) {
                activity.overlayLayout.setProgress(msg.arg2);
            } else if (msg.arg1 < 0) {
                activity.overlayLayout.setMessage(activity.getString(R.string.error_no_picture));
            } else if (msg.arg1 == 9) {
                activity.onResizeDone();
            } else if (msg.arg1 == 10) {
                activity.onDeleteDone();
            }

            // obj must be a String or null. A string replaces any message set above, including the
            // error text.
            String text = (String) msg.obj;
            if (text != null) {
                activity.overlayLayout.setMessage(text);
            }
        }
    }
}
