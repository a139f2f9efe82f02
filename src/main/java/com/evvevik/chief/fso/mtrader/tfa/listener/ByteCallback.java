/*
 * Single-method callback that delivers one byte result to its implementer.
 */
package com.evvevik.chief.fso.mtrader.tfa.listener;

public interface ByteCallback {
    void onResult(byte b);
}
