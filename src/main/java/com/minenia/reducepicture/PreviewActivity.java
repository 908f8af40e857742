package com.minenia.reducepicture;

import android.app.Activity;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.minenia.utlib.android.ImagePreviewFragment;

/**
 * Shows one picture with a reduce control over it; reducing runs ReduceLoader through
 * PreviewLoaderCallbacks.
 */
public class PreviewActivity extends Activity {

    ReduceApp app;
    Uri imageUri;

    private View reduceButton;

    private PreviewLoaderCallbacks loaderCallbacks = new PreviewLoaderCallbacks(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (ReduceApp) getApplication();
        setTheme(app.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        imageUri = getIntent().getData();

        reduceButton = findViewById(R.id.btnReduce);
        reduceButton.setOnClickListener(new ReduceClickListener(this));

        FragmentManager fm = getFragmentManager();
        ImagePreviewFragment f = (ImagePreviewFragment) fm.findFragmentByTag("PREVIEW_FRAGMENT");
        if (f == null) {
            f = new ImagePreviewFragment();
            fm.beginTransaction().add(R.id.preview_container, f, "PREVIEW_FRAGMENT").commit();
        }
        f.setImage(imageUri, 31, 0);
    }

    void showOverlay() {
        reduceButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the reduce control and reduces the shown picture with the saved options.
     */
    void reduce() {
        reduceButton.setVisibility(View.GONE);
        Bundle args = app.getResizeOptions();
        args.putParcelable("URI", imageUri);
        // ReduceLoader starts only when forced.
        getLoaderManager().restartLoader(300, args, loaderCallbacks).forceLoad();
    }
}
