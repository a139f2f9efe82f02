/*
 * Single callback that receives the parsed one-time key reply.
 */
package app.api.listener;

import app.market.feed.xml.OneTimeKeyHandler;

public interface OneTimeKeyListener {
	void onOneTimeKeyResponse(OneTimeKeyHandler handler);
}
