/*
 * Builds message type 2014, which asks for classes on one exchange and always sends CLASS empty.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

public class ClassQueryRequest extends XmlRequest {
    public ClassQueryRequest(ExchangeType exchangeType) {
        super((short) 2014);
        // A null exchangeType is accepted and sends an empty EXCHANGE instead of throwing.
        if (exchangeType == null) {
            this.fields.put(TradeField.EXCHANGE, "");
        } else {
            this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        }
        this.fields.put(TradeField.CLASS, "");
    }
}
