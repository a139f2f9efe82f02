/*
 * Callback that receives a SymbolListHandler through its onSymbolList method.
 */
package app.listener2;

import app.market.feed.xml.SymbolListHandler;

public interface SymbolListListener {
    void onSymbolList(SymbolListHandler symbolListHandler);
}
