/*
 * Builds a request whose account ID is filled by ClassInfoFormatter.putDefault and whose ACTION
 * field is always "1".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountActionRequest extends XmlRequest {

   public AccountActionRequest() {
      super((short) 2301);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.ACTION, "1");
   }
   
}
