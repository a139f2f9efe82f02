/*
 * Builds message type 2305 with ACTION fixed to "1", plus the given exchange code and currency.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class CurrencyAccountRequest extends XmlRequest {
    public CurrencyAccountRequest(String exchangeCode, String currency) {
        super((short) 2305);
        this.fields.put(TradeField.ACTION, "1");
        this.fields.put(TradeField.EXCHANGE, exchangeCode);
        this.fields.put(TradeField.CURRENCY, currency);
    }
}
