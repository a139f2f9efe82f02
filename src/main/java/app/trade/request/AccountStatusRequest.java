/*
 * Builds a request with the default account ID and an ACTION flag that is "0" when open is true
 * and "1" otherwise.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountStatusRequest extends XmlRequest {

   public AccountStatusRequest(boolean open) {
      super((short) 2309);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.ACTION, (open) ? "0" : "1");
   }
   
}
