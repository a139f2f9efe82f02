/*
 * Callbacks for the end of a password logon: success, a system message carrying the logon id, or
 * failure by exception or by server error codes.
 */
package app.api.listener;

import java.util.ArrayList;

/**
 * Told by SessionManager how the password logon ended.
 */
public interface LogonStatusListener {
	void onTradingPlatformLoginSuccess();

	void onSystemMessage(String logonId);

	void onTradingPlatformLoginFailedWithException(Exception exception);

	void onTradingPlatformLoginFailed(ArrayList<String> errorCodes);
}
