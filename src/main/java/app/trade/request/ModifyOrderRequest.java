/*
 * Builds an order modification request on top of the shared order fields, adding the default
 * account ID and an action code. A status action writes only the from and to status codes, and any
 * other action writes the optional price and quantity fields plus the trigger fields.
 */
package app.trade.request;

import app.trade.codes.TradeField;
import app.trade.protocol.code.AmendType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TriggerType;
import app.util.ClassInfoFormatter;

public class ModifyOrderRequest extends OrderRequestBase {

   public ModifyOrderRequest(String orderNumber, String ipAddress, ExchangeType exchange, String comment,
         SpeedType speedType, boolean isWarning, AmendType action, OrderStatus fromStatus,
         OrderStatus toStatus, String price, String fromQty, String toQty, TriggerType triggerType,
         String triggerPrice, String triggerTime) {
      super((short) 2105);

      super.populateOrderFields(orderNumber, ipAddress, exchange, comment, speedType, isWarning);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.ACTION, action.getCode());
      // For AMEND_STATUS, both fromStatus and toStatus must be non-null, because their codes are
      // read directly.
      if (AmendType.AMEND_STATUS.equals(action)) {
         fields.put(TradeField.FROM_STATUS, String.valueOf(fromStatus.getCode()));
         fields.put(TradeField.TO_STATUS, String.valueOf(toStatus.getCode()));
      }
      else {
         if (price != null && !price.isEmpty()) {
            fields.put(TradeField.PRICE, price);
         }
         // The quantity pair is all or nothing: fromQty "10" with toQty "" writes neither field.
         if (fromQty != null && !fromQty.isEmpty() && toQty != null && !toQty.isEmpty()) {
            fields.put(TradeField.FROM_QTY, fromQty);
            fields.put(TradeField.TO_QTY, toQty);
         }
         // triggerType must be non-null, triggerPrice is stored as given, and a null triggerTime
         // becomes an empty string.
         fields.put(TradeField.TRIGGER_TYPE, triggerType.getCode());
         fields.put(TradeField.TRIGGER_PRICE, triggerPrice);
         fields.put(TradeField.TRIGGER_TIME, (triggerTime != null) ? triggerTime : "");
      }
   }
   
}
