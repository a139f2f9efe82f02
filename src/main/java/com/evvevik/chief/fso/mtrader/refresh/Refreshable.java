/*
 * Single-method refresh callback. RealtimeSubscriber implements DataManager.Refreshable, not this
 * type.
 */
package com.evvevik.chief.fso.mtrader.refresh;

public interface Refreshable {
    void refresh();
}
