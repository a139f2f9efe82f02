/*
 * Callback that receives an AccountListHandler through its onAccountList method.
 */
package app.listener2;

import app.market.feed.xml.AccountListHandler;

public interface AccountListListener {

void onAccountList(AccountListHandler accountListHandler);
}
