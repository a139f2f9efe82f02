/*
 * Builds a request carrying only the caller's account ID, and it differs from AccountIdRequest
 * only in its message code.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class AccountQueryRequest extends XmlRequest {

   public AccountQueryRequest(String accountId) {
      super((short) 2033);
      fields.put(TradeField.ACCOUNT_ID, accountId);
   }
   
}
