/*
 * Callback taking an OrderStatusParser together with a boolean flag.
 */
package app.listener2;

import app.market.feed.xml.OrderStatusParser;

public interface OrderStatusListener {
    void onOrderStatus(OrderStatusParser orderStatusParser, boolean b);
}
