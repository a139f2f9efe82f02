/*
 * An eagerly created singleton holding one value, the client margin text, which is null until it
 * is set and again after clear.
 */
package com.evvevik.chief.fso.mtrader.core.state;

/**
 * The general settings the trade server sent during login (its SYSTEM_GENERAL_SETTINGS_LIST reply).
 * A single shared instance; each new login clears it before the settings are asked for again.
 */
public class GeneralSettings {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final GeneralSettings instance = new GeneralSettings();

	private String clientMargin = null;

	private GeneralSettings() {
	}

	public static GeneralSettings getInstance() {
		return instance;
	}

	public void clear() {
		this.clientMargin = null;
	}

	public void setClientMargin(String clientMargin) {
		this.clientMargin = clientMargin;
	}
}
