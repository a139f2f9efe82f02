/*
 * Receives order add, remove and update events, each paired with its trade record. The flagged
 * variants add a sync flag, and a separate notice reports a disconnect.
 */
package com.evvevik.chief.fso.mtrader.listeners;

import app.margin.OrderRecord;
import app.margin.TradeRecord;

public interface OrderListener {
    void onOrderAdded(OrderRecord orderRecord, TradeRecord tradeRecord);
    void onOrderAddedWithFlag(OrderRecord orderRecord, TradeRecord tradeRecord, boolean isSync);
    void onOrderRemoved(OrderRecord orderRecord, TradeRecord tradeRecord);
    void onOrderRemovedWithFlag(OrderRecord orderRecord, TradeRecord tradeRecord, boolean isSync);
    void onOrderUpdated(OrderRecord orderRecord, TradeRecord tradeRecord);
    void onDisconnect();
}
