/*
 * Callback contract for push events, each delivered as a LastPriceHandler update.
 */
package app.listener;

import app.feed.event.LastPriceHandler;

public interface PushEventListener {
    void onPushEvent(LastPriceHandler update);
}
