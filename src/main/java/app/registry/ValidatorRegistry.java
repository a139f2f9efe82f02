/*
 * Holds one process-wide map of Callback handlers keyed by a byte, reached through getInstance.
 */
package app.registry;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.Callback;

public class ValidatorRegistry {
	
	private static final ValidatorRegistry instance = new ValidatorRegistry();
	
	private ConcurrentHashMap<Byte, Callback> handlers = null;
	
	private ValidatorRegistry() {
		new ConcurrentHashMap<>();
		new ConcurrentHashMap<>();
		
		this.handlers = new ConcurrentHashMap<Byte, Callback>();
		
		Collections.newSetFromMap(new ConcurrentHashMap<>());
		Collections.newSetFromMap(new ConcurrentHashMap<>());
	}
	
	public static final ValidatorRegistry getInstance() {
		return instance;
	}
	
	/**
	 * Removal is synchronized on the registry. An absent key does nothing, and a null key throws
	 * NullPointerException because ConcurrentHashMap rejects null keys.
	 */
	public synchronized void removeHandler(final Byte pbyBytePreference) {
		this.handlers.remove(pbyBytePreference);
	}
	
}
