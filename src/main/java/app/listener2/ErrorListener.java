package app.listener2;

/**
 * Errors come as an int code or an Exception, while clear and reset carry nothing.
 */
public interface ErrorListener {
    void onErrorCode(int code);

    void onException(Exception exception);

    void onClear();

    void onReset();
}
