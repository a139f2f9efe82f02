/*
 * Builds message type 2005, which carries no fields of its own.
 */
package app.trade.request;

import app.message.XmlRequest;

public class StatusRequest extends XmlRequest {
    public StatusRequest() {
        super((short) 2005);
    }
}
