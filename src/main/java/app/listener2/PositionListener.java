/*
 * Callback that receives a ClientMarginHandler through its onClientMargin method.
 */
package app.listener2;

import app.market.feed.xml.ClientMarginHandler;

public interface PositionListener {
    void onClientMargin(ClientMarginHandler clientMarginHandler);
}
