/*
 * Stand-in for the analytics service's entry object (c.a(context)): it hands out trackers that
 * send nothing.
 */
package com.google.android.gms.a;

import android.content.Context;

public class c {

    public static c a(Context context) {
        return new c();
    }

    /** A tracker for a property id. */
    public l a(String propertyId) {
        return new l();
    }

    /** A tracker configured by an XML resource. */
    public l a(int xmlResId) {
        return new l();
    }
}
