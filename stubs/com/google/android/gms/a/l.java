/*
 * Stand-in for the analytics service's tracker: nothing is sent from this machine.
 */
package com.google.android.gms.a;

public class l {
}
