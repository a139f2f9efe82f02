/*
 * Builds a request with no top-level fields and one row per symbol.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolListRequest extends XmlRequest {

   public SymbolListRequest(ArrayList<String> symbols) {
      super((short) 2400);
      // Rows follow list order, each one a fresh map holding only SYMBOL, and an empty list yields
      // no rows.
      for (int i = 0; i < symbols.size(); i++) {
         HashMap<TradeField, String> symbolRow = new HashMap<TradeField, String>();
         symbolRow.put(TradeField.SYMBOL, symbols.get(i));
         rows.add(symbolRow);
      }
   }
   
}
