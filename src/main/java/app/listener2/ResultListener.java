/*
 * Callback that receives a ResultParser through its single onResult method.
 */
package app.listener2;

import app.market.feed.xml.ResultParser;

public interface ResultListener {
    void onResult(ResultParser resultParser);
}
