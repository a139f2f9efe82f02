/*
 * Callback that receives a SessionHandler through its onSessionResponse method.
 */
package app.listener2;

import app.market.feed.xml.SessionHandler;

public interface LoginErrorListener {
    void onSessionResponse(SessionHandler sessionHandler);
}
