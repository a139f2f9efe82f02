/*
 * Builds message type 2212, whose only field is ACCOUNT_ID, supplied through
 * ClassInfoFormatter.ensureDefault.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class AccountQueryRequest2 extends XmlRequest {
    public AccountQueryRequest2() {
        super((short) 2212);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
    }
}
