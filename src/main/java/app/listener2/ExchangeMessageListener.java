/*
 * Callbacks for a named variable's value, and for warning, notice or info text.
 */
package app.listener2;

public interface ExchangeMessageListener {
    void onVariable(String variableName, String value);

    void onWarning(String warning);

    void onNotice(String notice);

    void onInfo(String info);
}
