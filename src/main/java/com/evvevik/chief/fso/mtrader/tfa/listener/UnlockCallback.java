/*
 * Callback with onUnlock, which takes a password string, and a separate onComplete notification.
 */
package com.evvevik.chief.fso.mtrader.tfa.listener;

public interface UnlockCallback {
    void onUnlock(String pwd);
    void onComplete();
}
