/*
 * Callback taking an AmendOrderStatusParser together with a boolean flag.
 */
package app.listener2;

import app.market.feed.xml.AmendOrderStatusParser;

public interface AmendOrderStatusListener {
    void onAmendOrderStatus(AmendOrderStatusParser atxrObj, boolean string);
}
