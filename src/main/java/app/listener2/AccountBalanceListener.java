/*
 * Callback that receives a parsed AccountBalanceHandler through onAccountBalance.
 */
package app.listener2;

import app.market.feed.xml.AccountBalanceHandler;

public interface AccountBalanceListener {
    void onAccountBalance(AccountBalanceHandler accountBalanceHandler);
}
