/*
 * Stand-in for the ad dialog: it shows its message with an OK button, and no ad, as the ad
 * service is not rebuilt here.
 */
package com.o1soft.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AdMessageDialog extends DialogFragment {

    public static AdMessageDialog newInstance(int type, String message, String adUnitId) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        AdMessageDialog dialog = new AdMessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("MESSAGE"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
