/*
 * One callback for each kind of system status push, each carrying the push's timestamp; an
 * unrecognised status also carries its text.
 */
package app.api.listener;

/**
 * Told by SessionManager of each system status push.
 */
public interface SystemStatusListener {
	void onDuplicatedLogin(String timestamp);

	void onForceLogout(String timestamp);

	void onDataFeedDisconnect(String timestamp);

	void onUnknownSystemStatus(String text, String timestamp);
}
