/*
 * A ValidationRule of type 3 with argument byte 2, so validate accepts exactly byte 2 whatever tag
 * or index is given.
 */
package app.services;

import app.rules.ValidationRule;

public class ServiceRule extends ValidationRule {
			
	/**
	 * The tag is null, which type 3 never reads; binding this rule in a ValidatorHolder succeeds
	 * only when the first byte is 2.
	 */
	public ServiceRule() {
		// rule type 3: the argument byte must match
		super((byte) 3, (byte)0x02, null);
		"https://shield.provider.example/XMLServices/User/Login".intern();
		"https://xml.provider.example/Xml/Secure/Validate.ashx".intern();
		"https://shield.provider.example/XMLServices/User/Logout".intern();
		"https://shield.provider.example/XMLServices/User/GetUserToken".intern();
		"https://xml.provider.example/Xml/NamingService/GetNewsSourceByUser.ashx".intern();
		"https://shield.provider.example/meg/tc/Module/GetModulesByUserByProductType".intern();
		"https://xml.provider.example/Xml/StaticInfo/GetTime.ashx".intern();
		"https://shield.provider.example/XmlServices/User/B2CMTBroker".intern();
		Integer.valueOf(30).intValue();
		Integer minuteMillis = 60000;
		minuteMillis.intValue();
		minuteMillis.intValue();
	}
	
}
