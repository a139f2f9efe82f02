/*
 * Builds message type 2104, an order that waits on a trigger condition. The common order fields
 * come from OrderEntryBase.putEntryFields, and the trigger settings are added afterwards.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;

public class TriggerOrderRequest extends OrderEntryBase {
    public TriggerOrderRequest(boolean buy, boolean inactive, String symbol, String quantity, String price, String remark,
            ExchangeType exchangeType, OrderKind orderKind, TimeInForce timeInForce, String expiry,
            ProductType productType, SpeedType fromType, boolean autoCancel, String budget, boolean warning,
            String currency, TriggerType triggerType, String triggerTime,
            String triggerPrice, String tolerance, String toleranceAmount, String reference) {
        super((short) 2104);
        // The currency argument fills the symbol2 slot, so it is sent under COVER_QTY, or "0" when
        // null.
        super.putEntryFields(buy, inactive, symbol, quantity, price, remark, exchangeType, orderKind, timeInForce, expiry, productType, fromType, autoCancel, budget, warning, currency);
        // The account identifier is added here because putEntryFields handles only the requester
        // default.
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.ACCOUNT_ID);
        // Trigger type, price and reference are always present and are sent empty when null.
        this.fields.put(TradeField.TRIGGER_TYPE, triggerType != null ? triggerType.getCode() : "");
        // Trigger time, tolerance and tolerance amount are left out entirely when null rather than
        // sent empty.
        if (triggerTime != null) {
            this.fields.put(TradeField.TRIGGER_TIME, triggerTime);
        }
        this.fields.put(TradeField.TRIGGER_PRICE, triggerPrice != null ? triggerPrice : "");
        if (tolerance != null) {
            this.fields.put(TradeField.TRIGGER_TOLER, tolerance);
        }
        if (toleranceAmount != null) {
            this.fields.put(TradeField.TRIGGER_TOLER_PRICE, toleranceAmount);
        }
        this.fields.put(TradeField.TRIGGER_REFERENCE, reference != null ? reference : "");
    }
}
