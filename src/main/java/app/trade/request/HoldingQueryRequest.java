/*
 * Builds message type 2214, which filters holdings by exchange and symbol text. The requester
 * comes from the caller rather than through ClassInfoFormatter.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.SpeedType;

public class HoldingQueryRequest extends XmlRequest {
    public HoldingQueryRequest(ExchangeType exchangeType, String symbolQuery, String optionalField,
            SpeedType fromType, String requestBy) {
        super((short) 2214);
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        this.fields.put(TradeField.SYMBOL, symbolQuery);
        // optionalField is stored under QTY.
        this.fields.put(TradeField.QTY, optionalField);
        // exchangeType and fromType must be non-null, because their codes are read directly.
        this.fields.put(TradeField.FROM, fromType.getCode());
        this.fields.put(TradeField.REQUEST_BY, requestBy);
    }
}
