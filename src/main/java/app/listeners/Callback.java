/*
 * Marker interface with no methods; ValidatorRegistry stores its instances keyed by a byte.
 */
package app.listeners;

public interface Callback {
	
}
