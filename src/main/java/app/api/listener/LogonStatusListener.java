package app.api.listener;

import java.util.ArrayList;

/**
 * Told by SessionManager how the password logon ended.
 */
public interface LogonStatusListener {
	void onLoggedOn();

	void onFirstLogon(String logonId);

	void onLogonError(Exception exception);

	void onLogonErrors(ArrayList<String> errorCodes);
}
