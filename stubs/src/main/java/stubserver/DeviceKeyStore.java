/*
 * Stands in for the device's "AndroidKeyStore" (a device feature that Robolectric lacks): a JCA
 * provider under that name with just what the app's AccountStore and KeyStoreHelper call, the key
 * store's entries by alias and RSA key pairs made from a KeyGenParameterSpec. Entries are kept in
 * memory for the run. The README's start command and the tests install it before the app starts.
 */
package stubserver;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store reads the static map that Generator fills, so every KeyStore instance sees the same
 * entries, which the device instead keeps across app restarts.
 */
public final class DeviceKeyStore extends Provider {
    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super(NAME, "1.0", "stand-in for the device key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null));
    }

    /** Registers the stand-in as the "AndroidKeyStore" provider, once per run. */
    public static synchronized void install() {
        if (!(Security.getProvider(NAME) instanceof DeviceKeyStore)) {
            Security.removeProvider(NAME);
            Security.addProvider(new DeviceKeyStore());
        }
    }

    /** RSA key pairs under the spec's alias, with a self-signed certificate as the device gives. */
    public static final class Generator extends java.security.KeyPairGeneratorSpi {
        private String alias;
        private int bits = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            bits = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            // Only the alias and RSA key size are used; the spec's purposes, digests,
            // authentication rules and certificate subject are ignored, whereas the device applies
            // them.
            alias = spec.getKeystoreAlias();
            if (spec.getAlgorithmParameterSpec() instanceof RSAKeyGenParameterSpec) {
                bits = ((RSAKeyGenParameterSpec) spec.getAlgorithmParameterSpec()).getKeysize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(bits);
                KeyPair pair = rsa.generateKeyPair();
                Certificate cert = Tls.certificate("CN=" + alias, pair.getPublic(), "CN=" + alias, pair.getPrivate(), false);
                // The private key is a plain software key whose encoding is readable, unlike
                // device keys, whose getEncoded gives null.
                ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The entries by alias; load(null) as on the device. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return ENTRIES.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; the device gives the entry's creation date.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * A stream is ignored here, whereas the device key store throws IllegalArgumentException
         * for any non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
