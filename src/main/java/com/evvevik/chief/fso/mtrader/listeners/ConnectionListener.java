/*
 * Callback interface for connection state, with one notice while reconnecting and one once
 * connected.
 */
package com.evvevik.chief.fso.mtrader.listeners;

public interface ConnectionListener {
    void onReconnecting();
    void onConnected();
}
