/*
 * Callback interface with a status-changed notice that carries an updated flag, plus a plain
 * refresh notice.
 */
package com.evvevik.chief.fso.mtrader.listeners;

public interface StatusListener {
    void onStatusChanged(boolean isUpdated);
    void onRefresh();
}
