/*
 * Builds a registration request carrying the logon ID, the uuid and a registration ID, each placed
 * in its own field as given.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class RegistrationRequest extends XmlRequest {

	public RegistrationRequest(String logonId, String uuid, String registrationId) {
		super((short) 2027);
		fields.put(TradeField.LOGON_ID, logonId);
		fields.put(TradeField.UUID, uuid);
		fields.put(TradeField.REGISTRATION_ID, registrationId);
	}

}
