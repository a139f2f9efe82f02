/*
 * Callback that receives a SymbolPositionHandler through its onSymbolPosition method.
 */
package app.listener2;

import app.market.feed.xml.SymbolPositionHandler;

public interface StockHoldingListener {
    void onSymbolPosition(SymbolPositionHandler symbolPositionHandler);
}
