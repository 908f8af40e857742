package com.minenia.reducepicture;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

/**
 * Saves the options dialog's values whenever one of its fields changes.
 */
class OptionsChangeListener implements TextWatcher, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    final OptionsFragment fragment;

    OptionsChangeListener(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.saveOptions();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.saveOptions();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.saveOptions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
