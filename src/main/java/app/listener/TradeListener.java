/*
 * Callback contract for trade updates, each delivered as a BidAskSnapshotHandler command.
 */
package app.listener;

import app.feed.update.BidAskSnapshotHandler;

public interface TradeListener {
    void onTradeUpdate(BidAskSnapshotHandler command);
}
