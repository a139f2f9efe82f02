/*
 * Serves requests that refer to an existing order. The subclass passes its message type, then
 * calls putOrderFields to write the source code, the order number, the account and requester
 * defaults, and the exchange code. fromType and exchangeType must be non-null.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.SpeedType;

public abstract class OrderRequestBase2 extends XmlRequest {
    public OrderRequestBase2(short messageType) {
        super(messageType);
    }

    protected void putOrderFields(String orderNo, ExchangeType exchangeType, SpeedType fromType) {
        this.fields.put(TradeField.FROM, fromType.getCode());
        this.fields.put(TradeField.ORDER_NO, orderNo);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.REQUEST_BY);
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
    }
}
