/*
 * Dialog button handler that hides the soft keyboard from the anchor view's window, then calls
 * onComplete on the options fragment's callback when one is set.
 */
package com.minenia.reducepicture;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardHideListener implements DialogInterface.OnClickListener {
    private final View anchorView;
    final OptionsFragment fragment;

    KeyboardHideListener(OptionsFragment optionsFragment, View view) {
        fragment = optionsFragment;
        anchorView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getActivity() is dereferenced directly, so the fragment must still be attached when the
        // button is pressed.
        InputMethodManager inputManager = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        if (fragment.callback != null)
            fragment.callback.onComplete();
    }
}
