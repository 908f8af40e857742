/*
 * Stand-in for the billing library's TransactionDetails: no purchase happens here, so it holds
 * nothing.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
