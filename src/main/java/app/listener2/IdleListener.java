/*
 * Callback that receives an IdleParser through its single onIdle method.
 */
package app.listener2;

import app.market.feed.xml.IdleParser;

public interface IdleListener {
    void onIdle(IdleParser idleParser);
}
