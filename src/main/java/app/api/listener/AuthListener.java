/*
 * Callback interface for the authentication flow, with one method for each outcome: registration
 * accepted, a logon result with its account and user ids, a failed request with its outcome, and a
 * list of server error codes.
 */
package app.api.listener;

import app.listener2.ConnectionListener;
import app.trade.protocol.code.LogonOutcome;

import java.util.ArrayList;

/**
 * Told by AuthController how registration, logon and the one-time key request ended. onConnected
 * (from ConnectionListener) reports that the one-time key has been stored in MarketState, so the
 * registration can be sent with it.
 */
public interface AuthListener extends ConnectionListener {
	void onRegistrationAccepted();

	void onLogonResult(LogonOutcome outcome, String accountId, String userId);

	void onRequestFailed(LogonOutcome outcome);

	void onServerMessages(ArrayList<String> errorCodes);
}
