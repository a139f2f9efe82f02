/*
 * Receives a LogonResult on a result or a failure, and a list of account names.
 */
package app.listener2;

import app.trade.protocol.code.LogonResult;
import java.util.ArrayList;

public interface LoginListener {
    void onLogonResult(LogonResult result);

    void onAccountNames(ArrayList<String> s);

    void onLogonFailure(LogonResult logonResult);
}
