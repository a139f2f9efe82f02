/*
 * Builds a mobile registration request with the logon ID, ID number, and mobile country code and
 * number. It also adds two values derived from passData: an RSA-encrypted PIN, built as in the
 * logon request, and a PATTERN hash that also takes in the logon ID.
 */
package app.trade.request;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.crypto.HashUtil;
import app.crypto.KeyStoreHelper;
import android.util.Base64;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class MobileRegisterRequest extends XmlRequest {

	public MobileRegisterRequest(String logonID,
			String idNumber, 
			String passData,
			String moblieCountryCode,
			String mobileNumber, 
			String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, 
				NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {
		super((short) 2020);
		fields.put(TradeField.LOGON_ID, logonID);
		fields.put(TradeField.ID_NO, idNumber);
		
		String encryptedPin = Base64.encodeToString(KeyStoreHelper.rsaEncrypt(HashUtil.sha256Hash(passData.getBytes()).getBytes(), "RSA/ECB/PKCS1Padding", publicKey), 2);
		fields.put(TradeField.PIN, encryptedPin);
		fields.put(TradeField.MOBILE_COUNTRY_CODE, moblieCountryCode);
		fields.put(TradeField.MOBILE_NO, mobileNumber);
		// Reassigning the parameter changes only the local copy. PATTERN is SHA-256 of the
		// uppercased passData hash followed by the uppercased logon ID, so logon "ab" contributes
		// "AB" and the result ignores the logon ID's case.
		passData = HashUtil.sha256Hash(passData.getBytes()).toUpperCase() + logonID.toUpperCase();
		fields.put(TradeField.PATTERN, HashUtil.sha256Hash(passData.getBytes()));
	}
}
