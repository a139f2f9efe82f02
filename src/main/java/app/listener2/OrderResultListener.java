/*
 * Callback that receives an AckParser through its single onAck method.
 */
package app.listener2;

import app.market.feed.xml.AckParser;

public interface OrderResultListener {
    void onAck(AckParser ackParser);
}
