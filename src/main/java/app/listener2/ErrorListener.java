package app.listener2;

/**
 * Connection events from ConnectionManager: connected, failed with an Exception, reconnecting
 * (with the attempt count) and reconnected.
 */
public interface ErrorListener {
    void onSocketConnected();

    void onTradingPlatformSocketClosed(Exception exception);

    void onReconnecting(int attempt);

    void onReconnected();
}
