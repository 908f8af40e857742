/*
 * Callback interface that receives a confirmation's negative answer.
 */
package com.o1soft.lib.base;

/**
 * Receives the negative answer of a confirmation.
 */
public interface OnNegativeListener {

    void onNegative(int which);
}
