package app.listener2;

import app.market.feed.xml.SecondaryLogonHandler;

/**
 * Told of the reply to the PIN request.
 */
public interface PinAuthListener {
    void onAuthReply(SecondaryLogonHandler secondaryLogonHandler);
}
