/*
 * Builds a request from four caller strings stored unchanged, with the monthYear argument placed
 * in the MONTH field.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ContractRequest extends XmlRequest {

   public ContractRequest(String exchange, String market, String symbolClass, String monthYear) {
      super((short) 2500);
      fields.put(TradeField.EXCHANGE, exchange);
      fields.put(TradeField.MARKET, market);
      fields.put(TradeField.SYMBOL_CLASS, symbolClass);
      fields.put(TradeField.MONTH, monthYear);
   }
   
}
