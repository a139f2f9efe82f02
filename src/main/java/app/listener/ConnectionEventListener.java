package app.listener;

/**
 * Connection lifecycle callbacks: connected, each reconnect attempt (its trial count), reconnected
 * and errors.
 */
public interface ConnectionEventListener {
    void onError(Exception error);
    void onReconnectAttempt(int trial);
    void onOpen();
    void onReopened();
}
