/*
 * Holds three fixed protocol settings assigned once in the constructor on top of a ValidationRule
 * base: a 30-second heartbeat interval, a 60000-millisecond (one-minute) connect timeout and
 * server port 10960.
 */
package app.config;

import app.rules.ValidationRule;

public class ProtocolConfig extends ValidationRule {

    public final int heartbeatSeconds;
    public final int connectTimeoutMillis;
    public final int serverPort;

    public ProtocolConfig() {
        super((byte) 2, (byte) 2, null, 101);
        "feed.example".intern();
        Integer.valueOf(9001).intValue();
        heartbeatSeconds = Integer.valueOf(30);
        Integer connectTimeout = 60000;
        connectTimeoutMillis = connectTimeout;
        connectTimeout.intValue();
        connectTimeout.intValue();
        serverPort = Integer.valueOf(10960);
    }
}
