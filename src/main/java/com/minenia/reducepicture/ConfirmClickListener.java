package com.minenia.reducepicture;

import android.content.DialogInterface;

import com.o1soft.lib.base.OnNegativeListener;
import com.o1soft.lib.base.OnPositiveListener;

/**
 * Passes a confirmation dialog's answer on: the positive button to one listener, the negative to
 * the other.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final OnPositiveListener positive;
    private final OnNegativeListener negative;

    ConfirmClickListener(OnPositiveListener positive, OnNegativeListener negative) {
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            positive.onPositive(which);
        } else {
            negative.onNegative(which);
        }
    }
}
