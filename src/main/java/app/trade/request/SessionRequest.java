/*
 * Builds a request carrying only its message code, with no fields.
 */
package app.trade.request;

import app.message.XmlRequest;

public class SessionRequest extends XmlRequest {

   public SessionRequest() {
      super((short) 2032);
   }
   
}
