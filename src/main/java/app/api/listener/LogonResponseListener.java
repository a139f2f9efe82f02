/*
 * Single callback that receives the parsed logon reply for its success check.
 */
package app.api.listener;

import app.market.feed.xml.SuccessCheckHandler;

public interface LogonResponseListener {
	void onLogonResponse(SuccessCheckHandler handler);
}
