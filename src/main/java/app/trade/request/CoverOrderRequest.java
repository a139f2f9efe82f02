/*
 * Builds message type 2223 to cover a quantity of an existing order, identified by order number,
 * trade number and symbol.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.SpeedType;

public class CoverOrderRequest extends XmlRequest {
    public CoverOrderRequest(String orderNo, String tradeNo, String symbol, String qty, SpeedType fromType) {
        super((short) 2223);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.ORDER_NO, orderNo);
        this.fields.put(TradeField.TRADE_NO, tradeNo);
        this.fields.put(TradeField.SYMBOL, symbol);
        // qty is sent unchanged as text, so any formatting or range check must happen before
        // construction.
        this.fields.put(TradeField.COVER_QTY, qty);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.REQUEST_BY);
        // fromType must be non-null.
        this.fields.put(TradeField.FROM, fromType.getCode());
    }
}
