/*
 * Builds a request for one order number, with HISTORY_ORDERS_FLAG always set to "0".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class OrderHistoryRequest extends XmlRequest {

   public OrderHistoryRequest(String orderNumber) {
      super((short) 2201);
      fields.put(TradeField.ORDER_NO, orderNumber);
      fields.put(TradeField.HISTORY_ORDERS_FLAG, "0");
   }
   
}
