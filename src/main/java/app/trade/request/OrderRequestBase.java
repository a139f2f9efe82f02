/*
 * Base for order change requests: subclasses pass their message code up and then call
 * populateOrderFields to write the fields these requests share.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.SpeedType;
import app.util.ClassInfoFormatter;

public abstract class OrderRequestBase extends XmlRequest {

   public OrderRequestBase(short code) {
      super(code);
   }

   /**
    * Call this after the super constructor. exchange and speedType must be non-null, and comment
    * is stored as given, so a null comment stays null.
    */
   protected void populateOrderFields(String orderNumber, String ipAddress,
         ExchangeType exchange, String comment, SpeedType speedType, boolean isWarning) {
      ClassInfoFormatter.putDefault(fields, TradeField.REQUEST_BY);
      fields.put(TradeField.INPUT_IP_ADDRESS, ipAddress);
      fields.put(TradeField.ORDER_NO, orderNumber);
      fields.put(TradeField.EXCHANGE, exchange.getCode());
      fields.put(TradeField.COMMENT, comment);
      fields.put(TradeField.FROM, speedType.getCode());
      fields.put(TradeField.WARNING, (isWarning) ? "3" : "0");      
   }
   
}
