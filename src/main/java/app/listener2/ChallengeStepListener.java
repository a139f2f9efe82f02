package app.listener2;

/**
 * Marker interface with no methods for implementations to provide.
 */
public interface ChallengeStepListener {}
