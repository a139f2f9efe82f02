/*
 * Builds message type 2209 carrying the account identifier, supplied through
 * ClassInfoFormatter.ensureDefault, plus an EXCHANGE field left empty.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class AccountExchangeRequest2 extends XmlRequest {
    public AccountExchangeRequest2() {
        super((short) 2209);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.EXCHANGE, "");
    }
}
