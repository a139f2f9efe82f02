/*
 * Callbacks for a network connection being established or lost.
 */
package com.evvevik.chief.fso.mtrader.net.listener;

public interface ConnectionListener {
	void onConnected2();
	void onDisconnected();
}
