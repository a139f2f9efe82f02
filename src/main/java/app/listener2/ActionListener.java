/*
 * Callback that receives an ActionHandler through its single onAction method.
 */
package app.listener2;

import app.market.feed.xml.ActionHandler;

public interface ActionListener {
    void onAction(ActionHandler actionHandler);
}
