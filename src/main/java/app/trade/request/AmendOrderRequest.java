/*
 * Builds an order amendment request: the shared order fields come from OrderRequestBase, then the
 * change type decides which before-and-after pairs are written. A status change writes status
 * codes, and a price or quantity change writes the matching pairs, with nulls sent as empty
 * strings.
 */
package app.trade.request;

import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.SpeedType;

public class AmendOrderRequest extends OrderRequestBase {

   public AmendOrderRequest(String orderNumber, String ipAddress, ExchangeType exchange, String comment,
         SpeedType speedType, boolean isWarning, OrderChangeType changeType,
         OrderStatus fromStatus, OrderStatus toStatus, String fromPrice, String toPrice,
         String fromQty, String toQty) {
      super((short) 2102);

      super.populateOrderFields(orderNumber, ipAddress, exchange, comment, speedType, isWarning);
      // changeType must not be null, because its code is read here before any branch runs.
      fields.put(TradeField.STATUS, changeType.getCode());

      if (OrderChangeType.AMEND_STATUS.equals(changeType)) {
         fields.put(TradeField.FROM_STATUS, (fromStatus != null) ? String.valueOf(fromStatus.getCode()) : "");
         fields.put(TradeField.TO_STATUS, (toStatus != null) ? String.valueOf(toStatus.getCode()) : "");
      }
      else {
         // AMEND_PRICE_AND_QTY passes both checks, so it writes four fields: FROM_PRICE, TO_PRICE,
         // FROM_QTY and TO_QTY. A non-status type that matches neither check writes none of them.
         if (OrderChangeType.AMEND_PRICE.equals(changeType) || OrderChangeType.AMEND_PRICE_AND_QTY.equals(changeType)) {
            fields.put(TradeField.FROM_PRICE, (fromPrice == null) ? "" : fromPrice);
            fields.put(TradeField.TO_PRICE, (toPrice == null) ? "" : toPrice);
         }
         if (OrderChangeType.AMEND_QTY.equals(changeType) || OrderChangeType.AMEND_PRICE_AND_QTY.equals(changeType)) {
            fields.put(TradeField.FROM_QTY, (fromQty == null) ? "" : fromQty);
            fields.put(TradeField.TO_QTY, (toQty == null) ? "" : toQty);
         }
      }
   }
   
}
