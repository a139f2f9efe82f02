/*
 * Builds a request with the default account ID and an EXCHANGE field that is always the empty
 * string.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountRequest extends XmlRequest {

   public AccountRequest() {
      super((short) 2208);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.EXCHANGE, "");
   }
   
}
