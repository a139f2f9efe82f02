/*
 * Builds a new order request from the order's side, symbol, size, price and codes, adding account
 * and sales defaults from ClassInfoFormatter. Optional strings become empty strings or "0".
 * exchange, orderKind, productType and speedType must be non-null, because their codes are read.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.util.ClassInfoFormatter;

public class OrderEntryRequest extends XmlRequest {

   public OrderEntryRequest(boolean isBuy, boolean isClosing, String symbol, String quantity, String price,
         String comment, ExchangeType exchange, OrderKind orderKind, TimeInForce tenor, String expiryDate,
         ProductType productType, SpeedType speedType, boolean isWarning, boolean isTPlus1,
         String coverQuantity) {
      super((short) 2107);

      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.BUY_SELL, (isBuy == true) ? "1" : "2");
      // A closing order is sent with the INACTIVE_ORDER status code, and any other order with
      // NEW_ORDER.
      fields.put(TradeField.STATUS, String.valueOf(isClosing ? OrderStatus.INACTIVE_ORDER.getCode() : OrderStatus.NEW_ORDER.getCode()));
      fields.put(TradeField.SYMBOL, symbol);
      fields.put(TradeField.QTY, quantity);
      // Auction orders carry no PRICE field at all, so the price argument is ignored for them.
      if (!OrderKind.AUCTION_ORDER.equals(orderKind)) {
         fields.put(TradeField.PRICE, price);
      }
      fields.put(TradeField.COMMENT, (comment == null)? "" : comment);
      fields.put(TradeField.EXCHANGE, exchange.getCode());
      fields.put(TradeField.OI, orderKind.getCode());
      // OV is written only when a tenor is given, so a null tenor leaves the field out rather than
      // sending an empty value.
      if (tenor != null) {
         fields.put(TradeField.OV, tenor.getCode());
      }
      fields.put(TradeField.EXPIRY_DATE, (expiryDate == null) ? "" : expiryDate);
      fields.put(TradeField.CLIENT_INFO, productType.getCode());
      fields.put(TradeField.FROM, speedType.getCode());
      fields.put(TradeField.OPEN_CLOSE, "1");      
      fields.put(TradeField.FIFO, "1");      
      fields.put(TradeField.WARNING, (isWarning) ? "3" : "0");      
      ClassInfoFormatter.putDefault(fields, TradeField.SALES_REP);
      fields.put(TradeField.T_PLUS_1, (isTPlus1) ? "1" : "0");
      // A null cover quantity is sent as "0", not as an empty string.
      fields.put(TradeField.COVER_QTY, (coverQuantity != null) ? coverQuantity : "0");
   }
   
}
