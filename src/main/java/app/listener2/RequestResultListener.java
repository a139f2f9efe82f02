/*
 * Callback that receives a ChallengeHandler through its onRequestResult method.
 */
package app.listener2;

import app.market.feed.xml.ChallengeHandler;

public interface RequestResultListener {
    void onRequestResult(ChallengeHandler r);
}
