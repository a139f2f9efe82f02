/*
 * Builds message type 2303 for one exchange and margin account type, with ACTION fixed to "1" and
 * the account identifier from ClassInfoFormatter.ensureDefault. The two constructors differ only
 * in the CURRENCY field.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

public class MarginAccountInitRequest extends XmlRequest {
    /**
     * budget is stored under the CURRENCY field.
     */
    public MarginAccountInitRequest(ExchangeType exchangeType, String marginAccountType, String budget) {
        super((short) 2303);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        this.fields.put(TradeField.MARGIN_ACCOUNT_TYPE, marginAccountType);
        this.fields.put(TradeField.CURRENCY, budget);
        this.fields.put(TradeField.ACTION, "1");
    }

    /**
     * Sends the same fields as the three-argument constructor, except that CURRENCY is empty.
     */
    public MarginAccountInitRequest(ExchangeType exchangeType, String marginAccountType) {
        super((short) 2303);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        this.fields.put(TradeField.MARGIN_ACCOUNT_TYPE, marginAccountType);
        this.fields.put(TradeField.CURRENCY, "");
        this.fields.put(TradeField.ACTION, "1");
    }
}
