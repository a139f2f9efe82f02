/*
 * Callback that receives a ResultCodeHandler through its onResultCode method.
 */
package app.listener2;

import app.market.feed.xml.ResultCodeHandler;

public interface ResultCodeSink {
    void onResultCode(ResultCodeHandler resultCodeHandler);
}
