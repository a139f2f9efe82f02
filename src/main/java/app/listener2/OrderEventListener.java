/*
 * Callback that receives a PositionHandler through its single onPosition method.
 */
package app.listener2;

import app.market.feed.xml.PositionHandler;

public interface OrderEventListener {
    void onPosition(PositionHandler positionHandler);
}
