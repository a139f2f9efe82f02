/*
 * Builds a request that carries only its message code and no fields.
 */
package app.trade.request;

import app.message.XmlRequest;

public class InitRequest extends XmlRequest {

   public InitRequest() {
      super((short) 2001);
   }
   
}
