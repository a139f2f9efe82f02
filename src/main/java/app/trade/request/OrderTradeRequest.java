/*
 * Builds a request naming one order and one trade, with symbol and cover quantity stored as given.
 * The account ID and requester come from ClassInfoFormatter defaults, and FROM is taken from
 * speedType, which must be non-null.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.SpeedType;
import app.util.ClassInfoFormatter;

public class OrderTradeRequest extends XmlRequest {

   public OrderTradeRequest(String orderId, String tradeId, String symbol, String coverQuantity, SpeedType speedType) {
      super((short) 2221);

      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.ORDER_NO, orderId);
      fields.put(TradeField.TRADE_NO, tradeId);
      fields.put(TradeField.SYMBOL, symbol);
      fields.put(TradeField.COVER_QTY, coverQuantity);
      ClassInfoFormatter.putDefault(fields, TradeField.REQUEST_BY);
      fields.put(TradeField.FROM, speedType.getCode());
   }
   
}
