/*
 * Builds message type 2211, which asks for vouchers between two dates for the account, with
 * ACCOUNT_TYPE left empty.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class VoucherDateRequest extends XmlRequest {
    public VoucherDateRequest(String fromDate, String toDate) {
        super((short) 2211);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        this.fields.put(TradeField.ACCOUNT_TYPE, "");
        // Both dates go out unchanged; nothing here parses, checks or orders them.
        this.fields.put(TradeField.FROM_VAOUCHER_DATE, fromDate);
        this.fields.put(TradeField.TO_VAOUCHER_DATE, toDate);
    }
}
