/*
 * Builds a logon request carrying the client code, an encrypted form of the PIN, the access token
 * under the RESPONSE field, and the version and build strings. The PIN itself never enters the
 * fields.
 */
package app.trade.request;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import android.util.Base64;
import app.crypto.HashUtil;
import app.crypto.KeyStoreHelper;
import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ClientLogonRequest extends XmlRequest {
	
	public ClientLogonRequest(String clientCode, 
			String pin, 
			String pubkey, 
			String accessToken, 
			String versionNo, 
			String build) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, 
				NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {
		super((short) 2024);
		fields.put(TradeField.CLIENT_CODE, clientCode);
		// The PIN is hashed with SHA-256, and the hash string's bytes are RSA-encrypted with the
		// given public key using PKCS#1 padding. The result is Base64-encoded with flag 2
		// (NO_WRAP), so the text has no line breaks.
		String encryptedPin = Base64.encodeToString(KeyStoreHelper.rsaEncrypt(HashUtil.sha256Hash(pin.getBytes()).getBytes(), "RSA/ECB/PKCS1Padding", pubkey), 2);
		fields.put(TradeField.PIN, encryptedPin);
		fields.put(TradeField.RESPONSE, accessToken);
		fields.put(TradeField.VERSION_NO, versionNo);
		fields.put(TradeField.BUILD, build);
	}
}
