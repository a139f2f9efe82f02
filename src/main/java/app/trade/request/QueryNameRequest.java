/*
 * Builds message type 2009, whose QUERY_NAME holds the code of the given TimeSourceType, which
 * must be non-null.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.TimeSourceType;

public class QueryNameRequest extends XmlRequest {
    public QueryNameRequest(TimeSourceType timeSource) {
        super((short) 2009);
        this.fields.put(TradeField.QUERY_NAME, timeSource.getCode());
    }
}
