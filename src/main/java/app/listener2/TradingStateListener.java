/*
 * Callback that receives a SymbolsHandler through its single onSymbols method.
 */
package app.listener2;

import app.market.feed.xml.SymbolsHandler;

public interface TradingStateListener {
    void onSymbols(SymbolsHandler symbolsHandler);
}
