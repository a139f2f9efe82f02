/*
 * Builds message type 2101 to place an order. Almost every field is delegated to
 * OrderEntryBase.putEntryFields, and the caller's IP address is added afterwards.
 */
package app.trade.request;

import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;

public class NewOrderRequest extends OrderEntryBase {
    public NewOrderRequest(boolean buy, boolean inactive, String symbol, String quantity, String price, String remark,
            ExchangeType exchangeType, OrderKind orderKind, TimeInForce timeInForce, String expiry,
            ProductType productType, SpeedType fromType, boolean autoCancel, String ipAddress,
            String budget, boolean warning, String symbol2) {
        super((short) 2101);
        // symbol2 is the last argument and ends up under COVER_QTY, or "0" when null.
        // exchangeType, orderKind, productType and fromType must be non-null.
        super.putEntryFields(buy, inactive, symbol, quantity, price, remark, exchangeType, orderKind, timeInForce, expiry, productType, fromType, autoCancel, budget, warning, symbol2);
        this.fields.put(TradeField.INPUT_IP_ADDRESS, ipAddress);
    }
}
