/*
 * Builds a request for one symbol class and type on an exchange, with ACTION "0" when open is true
 * and "1" otherwise. exchange must be non-null.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

public class SymbolActionRequest extends XmlRequest {

   public SymbolActionRequest(ExchangeType exchange, String symbolClass, String symbolType, boolean open) {
      super((short) 2220);
      fields.put(TradeField.EXCHANGE, exchange.getCode());
      fields.put(TradeField.SYMBOL_CLASS, symbolClass);
      fields.put(TradeField.SYMBOL_TYPE, symbolType);
      fields.put(TradeField.ACTION, (open) ? "0" : "1");
   }
   
}
