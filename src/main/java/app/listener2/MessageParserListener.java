/*
 * Callback that receives a MessageParser through its single onMessage method.
 */
package app.listener2;

import app.portfolio.xmlparse.MessageParser;

public interface MessageParserListener {
    void onMessage(MessageParser messageParser);
}
