/*
 * Builds message type 2008, which carries no fields of its own.
 */
package app.trade.request;

import app.message.XmlRequest;

public class BasicQueryRequest extends XmlRequest {
    public BasicQueryRequest() {
        super((short) 2008);
    }
}
