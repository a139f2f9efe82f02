/*
 * Callback that receives a TradeResultHandler through its onTradeResult method.
 */
package app.listener2;

import app.market.feed.xml.TradeResultHandler;

public interface TradeResultListener {
    void onTradeResult(TradeResultHandler thndler);
}
