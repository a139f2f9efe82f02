/*
 * Registers a PIN for a login id as message type 2026. The PIN is hashed to a SHA-256 hex string,
 * and those characters are RSA-encrypted with the given public key using PKCS#1 padding. The
 * cipher bytes are Base64-encoded with flag 2, Base64.NO_WRAP, so no line breaks appear. Crypto
 * failures propagate as the declared checked exceptions.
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

public class SetPinRequest extends XmlRequest {
    public SetPinRequest(String loginId, String pin, String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {
        super((short) 2026);
        this.fields.put(TradeField.LOGON_ID, loginId);
        byte[] data = KeyStoreHelper.rsaEncrypt(HashUtil.sha256Hex(pin.getBytes()).getBytes(), "RSA/ECB/PKCS1Padding", publicKey);
        this.fields.put(TradeField.PIN, Base64.encodeToString(data, 2));
    }
}
