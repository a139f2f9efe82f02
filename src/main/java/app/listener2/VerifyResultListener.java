/*
 * Callback that receives a VerifyResultHandler through its onVerifyResult method.
 */
package app.listener2;

import app.market.feed.xml.VerifyResultHandler;

public interface VerifyResultListener {
    void onVerifyResult(VerifyResultHandler verifyResultHandler);
}
