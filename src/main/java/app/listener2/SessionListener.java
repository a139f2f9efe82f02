/*
 * Declares no methods, so implementing it adds no callbacks at all.
 */
package app.listener2;

public interface SessionListener {}
