/*
 * Builds message type 2004, a request with no fields of its own.
 */
package app.trade.request;

import app.message.XmlRequest;

public class PingRequest extends XmlRequest {
    public PingRequest() {
        super((short) 2004);
    }
}
