/*
 * Builds message type 2210 with the account identifier and the code of the chosen
 * ProductAccountType.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ProductAccountType;

public class AccountTypeRequest extends XmlRequest {
    public AccountTypeRequest(ProductAccountType accountType) {
        super((short) 2210);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        // A null accountType throws NullPointerException here, because its code is read directly.
        this.fields.put(TradeField.ACCOUNT_TYPE, accountType.getCode());
    }
}
