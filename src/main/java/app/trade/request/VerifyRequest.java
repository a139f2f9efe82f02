/*
 * Builds a verification request from the client code, auth mode, UUID and registration ID, plus a
 * fixed PRODUCT string. authMode must be non-null, because its code is read.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.AuthMode;

public class VerifyRequest extends XmlRequest {

   public VerifyRequest(String clientCode, AuthMode authMode, String uuid, String registrationId) {
      super((short) 2023);
      fields.put(TradeField.CLIENT_CODE, clientCode);
      fields.put(TradeField.VERIFY_TYPE, authMode.getCode());
      fields.put(TradeField.UUID, uuid);
      fields.put(TradeField.REGISTRATION_ID, registrationId);
      fields.put(TradeField.PRODUCT, "SPEED");   
   }
   
}
