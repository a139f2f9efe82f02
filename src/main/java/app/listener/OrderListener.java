/*
 * Callback contract for order updates, each delivered as a BidAskHandler command.
 */
package app.listener;

import app.feed.update.BidAskHandler;

public interface OrderListener {
    void onOrderUpdate(BidAskHandler command);
}
