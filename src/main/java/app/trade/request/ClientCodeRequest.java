/*
 * Builds a request whose only field is the client code passed by the caller.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ClientCodeRequest extends XmlRequest {

   public ClientCodeRequest(String clientCode) {
      super((short) 2030);
      fields.put(TradeField.CLIENT_CODE, clientCode);
   }
   
}
