/*
 * Fills the common fields of new and trigger orders. A subclass passes its message type to the
 * constructor, then calls putEntryFields once to write the shared entries before adding its own.
 * Boolean flags become fixed text codes, null optional strings become defaults, and enum arguments
 * are turned into their codes.
 */
package app.trade.request;

import app.util.ClassInfoFormatter;
import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;

public abstract class OrderEntryBase extends XmlRequest {
    public OrderEntryBase(short messageType) {
        super(messageType);
    }

    protected void putEntryFields(boolean buy, boolean inactive, String symbol, String quantity, String price,
            String remark, ExchangeType exchangeType, OrderKind orderKind, TimeInForce timeInForce,
            String expiry, ProductType productType, SpeedType fromType, boolean autoCancel,
            String budget, boolean warning, String symbol2) {
        ClassInfoFormatter.ensureDefault(this.fields, TradeField.REQUEST_BY);
        // buy true sends "1", and false sends "2".
        this.fields.put(TradeField.BUY_SELL, buy ? "1" : "2");
        // inactive chooses between OrderStatus.INACTIVE_ORDER and NEW_ORDER, and the chosen code
        // is sent as text.
        this.fields.put(TradeField.STATUS, String.valueOf((inactive ? OrderStatus.INACTIVE_ORDER : OrderStatus.NEW_ORDER).getCode()));
        this.fields.put(TradeField.SYMBOL, symbol);
        this.fields.put(TradeField.QTY, quantity);
        // For AUCTION_ORDER the price is left out entirely; every other kind sends it.
        if (!OrderKind.AUCTION_ORDER.equals(orderKind)) {
            this.fields.put(TradeField.PRICE, price);
        }
        this.fields.put(TradeField.COMMENT, remark != null ? remark : "");
        this.fields.put(TradeField.EXCHANGE, exchangeType.getCode());
        // A null orderKind throws NullPointerException here, and so do a null exchangeType,
        // productType or fromType at their lines.
        this.fields.put(TradeField.OI, orderKind.getCode());
        if (timeInForce != null) {
            this.fields.put(TradeField.OV, timeInForce.getCode());
        }
        this.fields.put(TradeField.EXPIRY_DATE, expiry != null ? expiry : "");
        this.fields.put(TradeField.CLIENT_INFO, productType.getCode());
        this.fields.put(TradeField.FROM, fromType.getCode());
        // OPEN_CLOSE and FIFO are always "1", whatever the arguments.
        this.fields.put(TradeField.OPEN_CLOSE, "1");
        this.fields.put(TradeField.FIFO, "1");
        // autoCancel true sends "3" on WARNING, and false sends "0". The warning argument instead
        // drives T_PLUS_1, sending "1" when true and "0" otherwise.
        this.fields.put(TradeField.WARNING, autoCancel ? "3" : "0");
        this.fields.put(TradeField.CURRENCY, budget);
        this.fields.put(TradeField.T_PLUS_1, !warning ? "0" : "1");
        this.fields.put(TradeField.COVER_QTY, symbol2 != null ? symbol2 : "0");
    }
}
