/*
 * Callback that receives a MaintainMarginHandler through its onMaintainMargin method.
 */
package app.listener2;

import app.market.feed.xml.MaintainMarginHandler;

public interface MaintainMarginListener {
    void onMaintainMargin(MaintainMarginHandler maintainMarginHandler);
}
