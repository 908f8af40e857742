/*
 * Callback interface that receives a confirmation's positive answer.
 */
package com.o1soft.lib.base;

/**
 * Receives the positive answer of a confirmation.
 */
public interface OnPositiveListener {

    void onPositive(int which);
}
