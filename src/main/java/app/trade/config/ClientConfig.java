/*
 * Holds fixed connection settings for a trading client as public final fields: two host names, a
 * port, a timeout and a heartbeat interval.
 */
package app.trade.config;

import app.rules.ValidationRule;

public class ClientConfig extends ValidationRule {

    public final String primaryHost = "trade.broker.example".intern();
    public final String secondaryHost = "Trade2.broker.example".intern();
    public final int portNumber = Integer.valueOf(10960);
    /**
     * A timeout of 60_000 milliseconds is 60 seconds, which is twice the 30-second heartbeat
     * interval.
     */
    public final int timeoutMillis = Integer.valueOf(60_000);
    public final int heartbeatSeconds = Integer.valueOf(30);

    public ClientConfig() {
        super((byte) 2, (byte) 2, null, 101);
        // value is computed but not stored
        Integer.valueOf(9000).intValue();
    }
}
