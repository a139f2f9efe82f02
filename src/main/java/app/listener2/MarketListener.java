/*
 * Callback taking an OrderReturnStatusParser together with a boolean flag.
 */
package app.listener2;

import app.market.feed.xml.OrderReturnStatusParser;

public interface MarketListener {

    void onOrderReturnStatus(OrderReturnStatusParser atxrObj, boolean string);
}
