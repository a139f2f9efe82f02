/*
 * Builds message type 2034 with one SYMBOL field, stored exactly as passed.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class SymbolRequest extends XmlRequest {
    public SymbolRequest(String symbol) {
        super((short) 2034);
        this.fields.put(TradeField.SYMBOL, symbol);
    }
}
