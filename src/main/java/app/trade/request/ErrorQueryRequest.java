/*
 * Builds message type 2006 with ERROR_CODE and ERROR_CATEGORY both empty, so no code or category
 * is named.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ErrorQueryRequest extends XmlRequest {
    public ErrorQueryRequest() {
        super((short) 2006);
        this.fields.put(TradeField.ERROR_CODE, "");
        this.fields.put(TradeField.ERROR_CATEGORY, "");
    }
}
