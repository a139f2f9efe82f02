/*
 * Builds message type 2029 with the current login id, the new login id, a UUID and a registration
 * id, each stored as passed without checks.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ChangeLoginIdRequest extends XmlRequest {
    public ChangeLoginIdRequest(String loginId, String newLoginId, String uuid, String registrationId) {
        super((short) 2029);
        this.fields.put(TradeField.LOGON_ID, loginId);
        this.fields.put(TradeField.NEW_LOGIN_ID, newLoginId);
        this.fields.put(TradeField.UUID, uuid);
        this.fields.put(TradeField.REGISTRATION_ID, registrationId);
    }
}
