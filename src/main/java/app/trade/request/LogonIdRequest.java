/*
 * Builds a request whose only field is the logon ID passed in.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class LogonIdRequest extends XmlRequest {

   public LogonIdRequest(String logonId) {
      super((short) 2019);
      fields.put(TradeField.LOGON_ID, logonId);
   }
   
}
