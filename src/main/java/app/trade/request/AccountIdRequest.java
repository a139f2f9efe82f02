/*
 * Builds a request whose only field is the account ID passed by the caller.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class AccountIdRequest extends XmlRequest {

   public AccountIdRequest(String accountId) {
      super((short) 2031);
      fields.put(TradeField.ACCOUNT_ID, accountId);
   }
   
}
