/*
 * Callback that receives a ResultCheckHandler through its onResultCheck method.
 */
package app.listener2;

import app.market.feed.xml.ResultCheckHandler;

public interface AccountListener {
    void onResultCheck(ResultCheckHandler resultCheckHandler);
}
