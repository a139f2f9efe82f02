/*
 * Callback that receives a TokenHandler through its single onToken method.
 */
package app.listener2;

import app.market.feed.xml.TokenHandler;

public interface TokenListener {
    void onToken(TokenHandler tokenHandler);
}
