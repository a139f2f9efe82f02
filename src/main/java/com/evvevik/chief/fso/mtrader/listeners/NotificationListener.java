/*
 * Receives alert changes, flagged as added or removed, and plain text messages.
 */
package com.evvevik.chief.fso.mtrader.listeners;

public interface NotificationListener {
    void onAlertChanged(String alertId, boolean isRemoved);
    void onMessage(String msg);
}
