/*
 * Callback that receives a ResultCodeParser through its onResultCode method.
 */
package app.listener2;

import app.market.feed.xml.ResultCodeParser;

public interface ResultCodeListener {
    void onResultCode(ResultCodeParser resultCodeParser);
}
