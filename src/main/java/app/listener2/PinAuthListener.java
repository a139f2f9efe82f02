package app.listener2;

/**
 * Marker interface that declares no methods and carries no callbacks.
 */
public interface PinAuthListener {}
