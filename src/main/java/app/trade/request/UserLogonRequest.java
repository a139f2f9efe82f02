/*
 * Builds a request with the user name as LOGON_USER_ID and VERSION_TYPE always "0".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class UserLogonRequest extends XmlRequest {

   public UserLogonRequest(String userName) {
      super((short) 2017);
      fields.put(TradeField.LOGON_USER_ID, userName);
      fields.put(TradeField.VERSION_TYPE, "0");
   }
   
}
