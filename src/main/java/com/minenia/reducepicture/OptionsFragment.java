package com.minenia.reducepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.kuaisuyasuotupiangongju.hgf.R;

/**
 * Resize options dialog: long and short side, output format and keep-EXIF. It shows the saved
 * options and saves each change; OK hands over to callback.onComplete().
 */
public class OptionsFragment extends DialogFragment {

    ResizeCallback callback;

    private ReduceApp app;
    private EditText longText, shortText;
    private Spinner formatSpinner;
    private CheckBox exifBox;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ResizeCallback) activity;
        app = (ReduceApp) activity.getApplication();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_options, null);
        longText = (EditText) view.findViewById(R.id.edtLong);
        shortText = (EditText) view.findViewById(R.id.edtShort);
        formatSpinner = (Spinner) view.findViewById(R.id.spnFormat);
        exifBox = (CheckBox) view.findViewById(R.id.ckbExif);

        Bundle options = app.getResizeOptions();
        longText.setText(String.valueOf(options.getInt("RESIZE_LONG")));
        shortText.setText(String.valueOf(options.getInt("RESIZE_SHORT")));
        formatSpinner.setSelection(options.getInt("FORMAT"));
        exifBox.setChecked(options.getBoolean("EXIF"));

        OptionsChangeListener changeListener = new OptionsChangeListener(this);
        longText.addTextChangedListener(changeListener);
        shortText.addTextChangedListener(changeListener);
        formatSpinner.setOnItemSelectedListener(changeListener);
        exifBox.setOnCheckedChangeListener(changeListener);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.options_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new KeyboardHideListener(this, view))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Stores what the dialog shows; an empty side is 0, which keeps the pixel size.
     */
    void saveOptions() {
        String longSide = longText.getText().toString();
        String shortSide = shortText.getText().toString();
        app.preferences.edit()
                .putInt(AppKeys.PREF_RESIZE_LONG, TextUtils.isEmpty(longSide) ? 0 : Integer.parseInt(longSide))
                .putInt(AppKeys.PREF_RESIZE_SHORT, TextUtils.isEmpty(shortSide) ? 0 : Integer.parseInt(shortSide))
                .putInt(AppKeys.PREF_RESIZE_FORMAT, formatSpinner.getSelectedItemPosition())
                .putBoolean(AppKeys.PREF_RESIZE_EXIF, exifBox.isChecked())
                .apply();
    }
}
