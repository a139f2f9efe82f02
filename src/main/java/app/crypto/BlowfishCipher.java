/*
 * Encrypts and decrypts byte arrays with Blowfish in ECB mode without padding, using the caller's
 * raw bytes directly as the key. Each call builds a fresh Cipher from the "SC" provider, so that
 * provider must already be registered, as KeyStoreHelper.initProvider does.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishCipher {
    public static byte[] decrypt(byte tok[], byte skey[]) throws NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        SecretKeySpec scp = new SecretKeySpec(skey, "Blowfish");
        Cipher abf = Cipher.getInstance("Blowfish/ECB/NOPADDING", "SC");

        abf.init(Cipher.DECRYPT_MODE, scp);

        // The token must already be a multiple of 8 bytes, because no padding is added or stripped
        // on this path.
        return abf.doFinal(tok);
    }

    public static byte[] encrypt(byte tok[], byte skey[]) throws NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        SecretKeySpec scp = new SecretKeySpec(skey, "Blowfish");
        Cipher abf = Cipher.getInstance("Blowfish/ECB/NOPADDING", "SC");
        abf.init(Cipher.ENCRYPT_MODE, scp);

        // Blowfish works on 8-byte blocks, so shorter input is zero-filled up to the next multiple
        // of 8. For example, a 13-byte token has tail 5 and grows to 16 bytes, and decrypt later
        // returns those trailing zeros.
        int tail = tok.length % 8;
        if(tail != 0) {
            byte arta[] = new byte[tok.length + (8 - tail)];
            System.arraycopy(tok, 0, arta, 0, tok.length);
            tok = arta;
        }

        return abf.doFinal(tok);
    }
}
