/*
 * Builds message type 2203, pairing the account identifier from ClassInfoFormatter.ensureDefault
 * with the given margin account type, stored unchanged.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class MarginTypeRequest extends XmlRequest {
    public MarginTypeRequest(String marginAccountType) {
        super((short) 2203);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.MARGIN_ACCOUNT_TYPE, marginAccountType);
    }
}
