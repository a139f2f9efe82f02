/*
 * Receives data events: an order parameter set with its price calculator, plus per-user item
 * update, removal and change notices, each carrying a sync flag.
 */
package com.evvevik.chief.fso.mtrader.listeners;

import app.margin.OrderParams;

import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;

public interface DataListener {
    void onDataReceived(OrderParams orderParam, QuotePriceCalculator calculator);
    void onItemUpdated(String userId, String tradeId, boolean isSync);
    void onItemRemoved(String userId, String tradeId, boolean isSync);
    void onItemChanged(String userId, boolean isSync);
}
