/*
 * Callback that receives a PasswordChangeResponseHandler through onPasswordChange.
 */
package app.listener2;

import app.market.feed.xml.PasswordChangeResponseHandler;

public interface PasswordChangeListener {
    void onPasswordChange(PasswordChangeResponseHandler passwordChangeResponseHandler);
}
