/*
 * Callback that receives a DerivativeSymbolHandler through its onDerivativeSymbol method.
 */
package app.listener2;

import app.market.feed.xml.DerivativeSymbolHandler;

public interface MarketDataListener {
    void onDerivativeSymbol(DerivativeSymbolHandler derivativeSymbolHandler);
}
