package com.evvevik.chief.fso.mtrader.net.listener;

/**
 * Callbacks for login outcome, progress and retry indicators, messages, errors, timeouts and
 * server choice.
 */
public interface SessionListener {
	void onLoginSuccess();
	void onLoginFailure();		
	void onProgressChanged(boolean isOn);
	void onSessionClosed();
	void onMessageReceived(String msg);
	void onRetryChanged(boolean isOn);
	void onErrorReceived(String msg);
    void onTimeout3();
    void onServerSelected(String ipAddr, boolean backToHomePage, boolean toMarketMovers);
}
