/*
 * Single callback that receives the parsed encryption-token reply.
 */
package app.api.listener;

import app.market.feed.xml.EncryptionTokenHandler;

public interface EncryptionTokenListener {
	void onEncryptionToken(EncryptionTokenHandler handler);
}
