/*
 * Callback that receives an AccountInfoHandler through its onAccountInfo method.
 */
package app.listener2;

import app.market.feed.xml.AccountInfoHandler;

public interface AccountInfoListener {
    void onAccountInfo(AccountInfoHandler accountInfoHandler);
}
