/*
 * Single-method callback that hands a String message to its implementer.
 */
package com.evvevik.chief.fso.mtrader.tfa.listener;

public interface MessageCallback {
    void onMessage(String msg);
}
