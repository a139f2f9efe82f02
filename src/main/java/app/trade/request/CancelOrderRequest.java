/*
 * Builds message type 2222, naming one order by order number, trade number and symbol. The account
 * and requester entries come from ClassInfoFormatter.ensureDefault, and the source code is added
 * last.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.SpeedType;

public class CancelOrderRequest extends XmlRequest {
    public CancelOrderRequest(String orderNo, String tradeNo, String symbol, SpeedType fromType) {
        super((short) 2222);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.ORDER_NO, orderNo);
        this.fields.put(TradeField.TRADE_NO, tradeNo);
        this.fields.put(TradeField.SYMBOL, symbol);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.REQUEST_BY);
        // fromType must be non-null, because its code is read directly.
        this.fields.put(TradeField.FROM, fromType.getCode());
    }
}
