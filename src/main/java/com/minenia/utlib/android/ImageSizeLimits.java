package com.minenia.utlib.android;

/**
 * Pixel sizes that class a picture as large, middle or small.
 */
public final class ImageSizeLimits {

    public static final int
            LONG_LARGE = 1920,
            LONG_MIDDLE = 1024,
            SHORT_MIDDLE = 768;

    private ImageSizeLimits() {
    }
}
