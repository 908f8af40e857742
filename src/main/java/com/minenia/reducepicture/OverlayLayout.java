package com.minenia.reducepicture;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress overlay over the main screen while ResizeService works: a title, a progress bar and a
 * message line. The setters chain like a notification builder's.
 */
public class OverlayLayout extends LinearLayout {

    private final TextView textView;
    private final ProgressBar progressBar;
    private final TextView messageView;

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        addView(textView);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageView);
    }

    /**
     * Type 2 (deleting) marks the title in the large-size colour, any other type in the middle one.
     */
    OverlayLayout setType(int type) {
        textView.setBackgroundColor(type == 2 ? AppKeys.COLOR_LARGE : AppKeys.COLOR_MIDDLE);
        return this;
    }

    /**
     * An ongoing overlay takes the touches, so the screen below waits for the work.
     */
    OverlayLayout setOngoing(boolean ongoing) {
        setClickable(ongoing);
        return this;
    }

    OverlayLayout setText(String text) {
        textView.setText(text);
        return this;
    }

    /**
     * The first message, until progress replaces it.
     */
    OverlayLayout setTicker(String ticker) {
        messageView.setText(ticker);
        return this;
    }

    void show() {
        progressBar.setProgress(0);
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
    }

    void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    void setMessage(String message) {
        messageView.setText(message);
    }
}
