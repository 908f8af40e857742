package com.minenia.reducepicture;

import java.util.HashMap;

/**
 * Host-side actions of the image grid. Each map is the adapter's checked-items map, passed as is.
 */
public interface ResizeCallback {

    void showBucketList();

    void onImageSelected(long id);

    void showResizeDialog(HashMap items);

    void onSelectionChanged(HashMap items);

    void shareSelected(HashMap items);
}
