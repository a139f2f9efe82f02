/*
 * Builds an SMS-code logon request from the logon ID, SMS code, device details, provider, channel,
 * version and build, and adds a fixed PRODUCT value of "SPEED".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class SmsLogonRequest extends XmlRequest {

	public SmsLogonRequest(String logonId, 
			String smsCode, 
			String deviceToken, 
			String deviceType, 
			String provider, 
			String channel, 
			String versionNo, 
			String build) {
		super((short) 2021);
		fields.put(TradeField.LOGON_ID, logonId);
		fields.put(TradeField.SMS_CODE, smsCode);
		
		// The device token goes under the UUID field and the device type under CLIENT_KEY, so
		// these field names differ from the parameter names.
		fields.put(TradeField.UUID, deviceToken);
		fields.put(TradeField.CLIENT_KEY, deviceType);
		fields.put(TradeField.PROVIDER, provider);
		fields.put(TradeField.CHANNEL, channel);
		fields.put(TradeField.VERSION_NO, versionNo);
		fields.put(TradeField.PRODUCT, "SPEED");
		fields.put(TradeField.BUILD, build);
	}
}
