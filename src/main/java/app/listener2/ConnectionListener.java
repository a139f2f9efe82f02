/*
 * Two argument-free callbacks, onConnected and onDisconnected, with no return values.
 */
package app.listener2;

public interface ConnectionListener {
void onConnected();

void onDisconnected();
}
