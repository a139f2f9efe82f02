/*
 * Builds message type 2016, which filters contracts by exchange, futures-or-options value, class
 * and maximum expiry date.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ContractQueryRequest extends XmlRequest {
    public ContractQueryRequest(String exchange, String futuresOptions, String contractClass, String maxExpiry) {
        super((short) 2016);
        this.fields.put(TradeField.EXCHANGE, exchange);
        // MONTH is always sent empty, because no constructor argument feeds it.
        this.fields.put(TradeField.MONTH, "");
        this.fields.put(TradeField.FUTURES_OPTIONS, futuresOptions);
        this.fields.put(TradeField.CLASS, contractClass);
        this.fields.put(TradeField.MAX_EXPIRY_DATE, maxExpiry);
    }
}
