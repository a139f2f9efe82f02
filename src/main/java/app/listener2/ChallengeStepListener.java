package app.listener2;

import app.market.feed.xml.LogonHandler;

/**
 * Told of the reply to the challenge answer.
 */
public interface ChallengeStepListener {
    void onLoginReply(LogonHandler logonHandler);
}
