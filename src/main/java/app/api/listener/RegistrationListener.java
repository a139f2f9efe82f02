/*
 * Single callback that receives the parsed registration reply.
 */
package app.api.listener;

import app.market.feed.xml.RegistrationHandler;

public interface RegistrationListener {
	void onRegistrationResponse(RegistrationHandler handler);
}
