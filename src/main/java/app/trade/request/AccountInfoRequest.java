/*
 * Builds a request whose only field is the account ID supplied by ClassInfoFormatter.putDefault.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountInfoRequest extends XmlRequest {

   public AccountInfoRequest() {
      super((short) 2204);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
   }
   
}
