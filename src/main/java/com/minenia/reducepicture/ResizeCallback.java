package com.minenia.reducepicture;

import java.util.HashMap;

/**
 * Receives reduction progress as currentIdx of totalIdx; onComplete marks the end.
 * Host-side actions of the image grid. Each map is the adapter's checked-items map, passed as is.
 */
public interface ResizeCallback {
    void onProgress(int orient, int sizeScale, int currentIdx, int totalIdx,
                    boolean sampleCalc, int size);

    void onComplete();

    void showBucketList();

    void onImageSelected(long id);

    void showResizeDialog(HashMap items);

    void deleteSelected(HashMap items);

    void shareSelected(HashMap items);
}
