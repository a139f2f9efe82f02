/*
 * Builds a request carrying the default account ID from ClassInfoFormatter and the exchange code
 * passed in, stored exactly as given.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountExchangeRequest extends XmlRequest {

   public AccountExchangeRequest(String exchange) {
      super((short) 2206);
      ClassInfoFormatter.putDefault(fields, TradeField.ACCOUNT_ID);
      fields.put(TradeField.EXCHANGE, exchange);
   }
   
}
