/*
 * Callback that receives an OrderListHandler through its onOrderList method.
 */
package app.listener2;

import app.market.feed.xml.OrderListHandler;

public interface OrderListListener {
    void onOrderList(OrderListHandler orderListHandler);
}
