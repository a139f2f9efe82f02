/*
 * Builds message type 2302 with the exchange code, the margin account type, the budget under
 * CURRENCY, and ACTION fixed to "1". Unlike MarginAccountInitRequest, it adds no account
 * identifier.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

public class MarginAccountRequest extends XmlRequest {
    public MarginAccountRequest(ExchangeType exchangeType, String marginAccountType, String budget) {
        super((short) 2302);
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        this.fields.put(TradeField.MARGIN_ACCOUNT_TYPE, marginAccountType);
        this.fields.put(TradeField.CURRENCY, budget);
        this.fields.put(TradeField.ACTION, "1");
    }
}
