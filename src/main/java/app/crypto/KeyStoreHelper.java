/*
 * RSA helpers: rsaEncrypt encrypts with a Base64-encoded public key through the "SC" provider. The
 * other methods create, use and delete key pairs held in the Android KeyStore under a
 * caller-chosen alias. The caller supplies each transformation string, so encryption and
 * keystoreDecrypt must agree on padding.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class KeyStoreHelper {

    public static void initProvider() {
        // Adds BouncyCastleProvider only when no provider named "SC" exists, so repeated calls
        // register it once. Code that requests "SC" by name fails with NoSuchProviderException
        // until this has run.
        if (Security.getProvider("SC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] rsaEncrypt(byte[] data, String rsaMode, String keyPEM) throws
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] der = Base64.decode(keyPEM, 1);
        // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo, so keyPEM must be the Base64 form
        // of that structure.
        X509EncodedKeySpec file = new X509EncodedKeySpec(der);
        PublicKey this_mode = KeyFactory.getInstance("RSA").generatePublic(file);
        // The key is parsed by the default RSA KeyFactory, while the cipher comes from "SC".
        // rsaMode is a full transformation such as "RSA/ECB/PKCS1Padding".
        Cipher cipher = Cipher.getInstance(rsaMode, "SC");
        cipher.init(Cipher.ENCRYPT_MODE, this_mode);
        return cipher.doFinal(data);
    }

    public static byte[] keystoreDecrypt(byte[] encrypted,
        String address, String keyID) throws KeyStoreException, NoSuchAlgorithmException,
        CertificateException, IOException, NoSuchPaddingException, InvalidKeyException,
        UnrecoverableEntryException, NoSuchProviderException  {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // load(null) must run before any lookup, because AndroidKeyStore takes no stream or
        // password.
        store.load(null);

        // The cast assumes the alias holds a private key entry; a missing alias leaves entry null.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry(keyID, null);

        Cipher crp;
        // Below API 23 the cipher is requested from the AndroidOpenSSL provider by name; from API
        // 23 on, provider selection is left to the platform.
        if (Build.VERSION.SDK_INT < 23)
            crp = Cipher.getInstance(address, "AndroidOpenSSL");
        else
            crp = Cipher.getInstance(address);

        crp.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());

        CipherInputStream input = new CipherInputStream(
            new ByteArrayInputStream(encrypted), crp);
        // The stream is read to its end one byte at a time into a boxed list, which is then copied
        // into an array of exactly the plaintext length.
        ArrayList<Byte> values = new ArrayList<Byte>();

        int nextByte;
        while ((nextByte = input.read()) != -1)
            values.add ((byte)nextByte);

        input.close ();

        byte[] bFiles = new byte[values.size()];
        for (int i = 0; i < bFiles.length; i++)
            bFiles[i] = values.get(i).byteValue();

        return bFiles;
    }

    public static PublicKey generateKeyPair (Context context, String keyID) throws
        NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Generating through the AndroidKeyStore provider stores the new pair there under keyID;
        // only the public half is returned.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

        // Before API 23
        if (Build.VERSION.SDK_INT < 23) {
            Calendar start = Calendar.getInstance ();
            Calendar end = Calendar.getInstance ();

            // valid for 100 years
            end.add (Calendar.YEAR, 100);

            // The older spec needs a subject, serial number and validity window for the pair's
            // certificate, and the subject is "CN=" followed by the alias.
            generator.initialize (new KeyPairGeneratorSpec.Builder (context)
                    .setAlias (keyID)
                    .setSubject (new X500Principal ("CN=" + keyID))
                    .setSerialNumber (BigInteger.TEN)
                    .setStartDate (start.getTime ())
                    .setEndDate (end.getTime ())
                    .build ());
        } else {
            // From API 23 the key is 2048-bit with exponent 65537 (F4), limited to encrypt and
            // decrypt with PKCS#1 padding, so keystoreDecrypt must be given a transformation that
            // uses that padding.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    keyID, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build();
            generator.initialize (spec);
        }

        KeyPair kp = generator.generateKeyPair ();

        return kp.getPublic ();
    }

    public static void deleteKey(String keyID) throws KeyStoreException, NoSuchAlgorithmException,
        CertificateException, IOException, UnrecoverableEntryException  {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);

        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry(keyID, null);
        String dwelling = entry.getPrivateKey().getAlgorithm();

        // The entry is removed only when its private key reports "RSA"; keys of other algorithms
        // are left in place.
        if ("RSA".equals(dwelling))
            store.deleteEntry(keyID);
    }
}
