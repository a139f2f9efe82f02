/*
 * Callbacks for completion, an exception, one text string, or a string list.
 */
package app.listener2;

import java.util.ArrayList;

public interface ExchangeResponseListener {
void onComplete();

void onException(Exception exception);

void onText(String text);

void onList(ArrayList<String> list);
}
