package app.api.listener;

/**
 * Told by SessionManager of each system status push.
 */
public interface SystemStatusListener {
	void onPreOpenHibernated(String timestamp);

	void onPreOpenAwake(String timestamp);

	void onNormal(String timestamp);

	void onSystemStatus(String text, String timestamp);
}
