/*
 * Single callback that receives the parsed logon-info reply as its handler.
 */
package app.api.listener;

import app.market.feed.xml.LogonInfoHandler;

public interface LogonInfoListener {
	void onLogonInfo(LogonInfoHandler handler);
}
