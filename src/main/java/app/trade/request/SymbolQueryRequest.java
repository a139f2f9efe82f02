/*
 * Builds message type 2215, pairing the account identifier from ClassInfoFormatter.ensureDefault
 * with the symbol search text, stored unchanged.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class SymbolQueryRequest extends XmlRequest {
    public SymbolQueryRequest(String symbolQuery) {
        super((short) 2215);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.SYMBOL, symbolQuery);
    }
}
