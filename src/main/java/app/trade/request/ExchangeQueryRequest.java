/*
 * Builds message type 2213, pairing the account identifier from ClassInfoFormatter.ensureDefault
 * with one exchange code passed unchanged.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ExchangeQueryRequest extends XmlRequest {
    public ExchangeQueryRequest(String exchangeCode) {
        super((short) 2213);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.EXCHANGE, exchangeCode);
    }
}
