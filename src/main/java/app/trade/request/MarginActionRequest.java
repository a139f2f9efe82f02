/*
 * Builds message type 2308, which carries the account identifier and an ACTION flag.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class MarginActionRequest extends XmlRequest {
    public MarginActionRequest(boolean enabled) {
        super((short) 2308);
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        // The mapping is inverted: enabled true sends "0", and false sends "1".
        this.fields.put(TradeField.ACTION, enabled ? "0" : "1");
    }
}
