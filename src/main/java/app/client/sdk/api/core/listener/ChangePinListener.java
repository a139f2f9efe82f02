/*
 * Single-method callback; the reply arrives already parsed as a ResultHandler.
 */
package app.client.sdk.api.core.listener;

import app.market.feed.xml.ResultHandler;

/**
 * Told of the reply to the forced PIN change.
 */
public interface ChangePinListener {
	void onChangePinResult(ResultHandler handler);
}
