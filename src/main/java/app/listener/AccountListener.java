/*
 * Callback contract for account updates, each delivered as an ActionQuoteHandler command.
 */
package app.listener;

import app.feed.update.ActionQuoteHandler;

public interface AccountListener {
    void onAccountUpdate(ActionQuoteHandler command);
}
