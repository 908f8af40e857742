/*
 * Holds the app's shared constants: version and folder names, list colors, preference keys, ad
 * unit ids and billing values, all as package-private statics read by other classes.
 */
package com.minenia.reducepicture;

import android.graphics.Color;

public final class AppKeys {

    /**
     * PreviewLoaderCallbacks reads this. At 0 its credit test is false, so the result dialog shows
     * only for users who are not ad-free.
     */
    static final int RESIZE_CREDITS = 0;

    // App Keys
    static final String
            VERSION = "2.0.4",
            DEFAULT_THEME = "ReduceDefaultTheme",
            APP_ID = "com.minenia/Reduce",
            SAVE_FOLDER = "Minenia_Reduce",
            OTHER_FOLDER = "OtherStorage",
            EXTRA_PREFIX = "Extra";

    /**
     * Color.parseColor runs once when the class loads. A malformed string would throw
     * IllegalArgumentException and fail the first access to AppKeys.
     */
    static final int
            COLOR_NO_SIZE = Color.parseColor("#FF333333"),
            COLOR_LARGE = Color.parseColor("#FFE58000"),
            COLOR_SMALL = Color.parseColor("#FF669900"),
            COLOR_MIDDLE = Color.parseColor("#FF0099CC"),
            COLOR_OVER_SCREEN = Color.parseColor("#FF9933CC");

    // Preference Keys
    static final String
            PREF_RESIZE_MODE = "resize_mode",
            PREF_RESIZE_LONG = "resize_long",
            PREF_RESIZE_SHORT = "resize_short",
            PREF_RESIZE_FORMAT = "resize_format",
            PREF_RESIZE_EXIF = "resize_exif";

    // For AdMob
    static final String
            AD_UNIT_BANNER = "YOUR_BANNER_AD_UNIT_ID",
            AD_UNIT_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    // For Billing
    static final String
            BILLING_LICENSE_KEY = "YOUR_BILLING_LICENSE_KEY",
            PREMIUM_PRODUCT_ID = "premium_reduce",
            BILLING_SECRET = "YOUR_BILLING_SECRET",
            PREMIUM_PAYLOAD = "reduce_premium_payload",
            BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

}
