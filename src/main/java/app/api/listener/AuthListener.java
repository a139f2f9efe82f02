package app.api.listener;

import app.listener2.ConnectionListener;
import app.trade.protocol.code.LogonOutcome;

import java.util.ArrayList;

/**
 * Told by AuthController how registration, logon and the one-time key request ended.
 */
public interface AuthListener extends ConnectionListener {
	void onLogonSucceeded();

	void onLogonOutcome(LogonOutcome outcome, String accountId, String userId);

	void onLogonFailed(LogonOutcome outcome);

	void onErrors(ArrayList<String> errorCodes);

	void onOneTimeKeyReceived();
}
