/*
 * Callback that receives an OrderHandler through its single onOrder method.
 */
package app.listener2;

import app.market.feed.xml.OrderHandler;

public interface OrderListener {
    void onOrder(OrderHandler orderHandler);
}
