/*
 * Builds message type 2003, whose single field, E2RND, is derived from two hex inputs and the
 * plaintext.
 */
package app.trade.request;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.crypto.BlowfishCipher;
import app.crypto.HashUtil;

public class EncryptedPasswordRequest extends XmlRequest {
    public EncryptedPasswordRequest(String seedHex, String ivHex, String plaintext)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        super((short) 2003);
        byte[] seedBytes = HashUtil.fromHex(seedHex);
        byte[] sha1PlainBytes = HashUtil.sha1(plaintext.getBytes());
        // The SHA-1 digest of the plaintext is the Blowfish key for both decryptions: the seed
        // here and the IV bytes two lines below.
        byte[] decryptedSeed = BlowfishCipher.decrypt(seedBytes, sha1PlainBytes);
        byte[] ivHexBytes = HashUtil.fromHex(ivHex);
        // Hashing the decrypted IV with SHA-1 gives the key that re-encrypts the decrypted seed.
        byte[] derivedKey = HashUtil.sha1(BlowfishCipher.decrypt(ivHexBytes, sha1PlainBytes));
        byte[] encrypted = BlowfishCipher.encrypt(decryptedSeed, derivedKey);
        // The ciphertext goes out as lowercase hex.
        this.fields.put(TradeField.E2RND, HashUtil.toHex(encrypted).toLowerCase());
    }
}
