/*
 * Callback that receives a ContractSizeHandler through its onContractSize method.
 */
package app.listener2;

import app.market.feed.xml.ContractSizeHandler;

public interface ExchangeStateListener {
    void onContractSize(ContractSizeHandler contractSizeHandler);
}
