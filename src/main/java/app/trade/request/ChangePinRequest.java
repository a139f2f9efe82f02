/*
 * Sends both the new and the old PIN in protected form as message type 2028. Each PIN is hashed to
 * a SHA-256 hex string, and the bytes of that text are RSA-encrypted with the supplied public key
 * under PKCS#1 padding. The cipher bytes are then Base64-encoded. Any crypto failure surfaces as
 * one of the declared checked exceptions, and no request is built.
 */
package app.trade.request;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import android.util.Base64;
import app.crypto.HashUtil;
import app.crypto.KeyStoreHelper;

public class ChangePinRequest extends XmlRequest {
    public ChangePinRequest(String loginId, String oldPin, String newPin, String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {
        super((short) 2028);
        this.fields.put(TradeField.LOGON_ID, loginId);
        byte[] data = KeyStoreHelper.rsaEncrypt(HashUtil.sha256Hex(newPin.getBytes()).getBytes(), "RSA/ECB/PKCS1Padding", publicKey);
        // Flag 2 is Base64.NO_WRAP, so the value holds no line breaks.
        this.fields.put(TradeField.PIN, Base64.encodeToString(data, 2));
        byte[] oldPinData = KeyStoreHelper.rsaEncrypt(HashUtil.sha256Hex(oldPin.getBytes()).getBytes(), "RSA/ECB/PKCS1Padding", publicKey);
        this.fields.put(TradeField.OLD_PIN, Base64.encodeToString(oldPinData, 2));
    }
}
