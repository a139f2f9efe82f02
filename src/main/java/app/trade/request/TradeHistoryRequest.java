/*
 * Builds a request for trades between two caller dates stored as given, with the requester from
 * ClassInfoFormatter and EXCHANGE always empty.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class TradeHistoryRequest extends XmlRequest {

   public TradeHistoryRequest(String dateFrom, String dateTo) {
      super((short) 2202);
      ClassInfoFormatter.putDefault(fields, TradeField.REQUEST_BY);
      fields.put(TradeField.EXCHANGE, "");
      fields.put(TradeField.DATE_FROM, dateFrom);
      fields.put(TradeField.DATE_TO, dateTo);
   }
   
}
