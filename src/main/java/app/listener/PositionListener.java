/*
 * Callback contract for position updates, each delivered as a SummaryHandler command.
 */
package app.listener;

import app.feed.update.SummaryHandler;

public interface PositionListener {
    void onPositionUpdate(SummaryHandler command);
}
