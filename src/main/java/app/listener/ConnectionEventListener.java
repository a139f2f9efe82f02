package app.listener;

/**
 * Connection lifecycle callbacks: open, close, errors and numeric status codes.
 */
public interface ConnectionEventListener {
    void onError(Exception error);
    void onStatusCode(int statusCode);
    void onOpen();
    void onClose();
}
