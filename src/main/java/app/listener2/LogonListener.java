/*
 * Callbacks for logon start and end, an outcome, an outcome paired with a filename and message,
 * and an account-name list.
 */
package app.listener2;

import app.trade.protocol.code.LogonOutcome;
import java.util.ArrayList;

public interface LogonListener {
void onLogonStart();

void onLogonOutcome(LogonOutcome outcome);

void onLogonDetail(LogonOutcome outcome, String filename,
                   String message);

void onLogonEnd();

void onAccounts(ArrayList<String> accounts);
}
