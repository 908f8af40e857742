package com.minenia.reducepicture;

/**
 * Receives reduction progress as currentIdx of totalIdx; onComplete marks the end.
 */
public abstract interface ResizeCallback {
    void onProgress(int orient, int sizeScale, int currentIdx, int totalIdx,
                    boolean sampleCalc, int size);

    void onComplete();
}
