/*
 * Callback contract with a single no-argument notice that the connection was lost.
 */
package app.listener;

public interface ConnectionLostListener {

    void onConnectionLost();
    
}
