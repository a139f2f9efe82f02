/*
 * Callback that receives an OrderListHandler2 through its onOrderSummary method.
 */
package app.listener2;

import app.market.feed.xml.OrderListHandler2;

public interface OrderSummaryListener {
    void onOrderSummary(OrderListHandler2 obj);
}
