/*
 * Keeps the app's saved accounts in one in-memory TreeMap keyed by login id, and persists the
 * whole map as encrypted JSON in a private SharedPreferences file whose name and entry keys are
 * sha256Hex digests of the package name and fixed labels. save turns each Account into JSON
 * through toJson, encrypts the result with AES/GCM under a 128-bit key, and stores the ciphertext
 * and IV; the AES key itself is stored RSA-encrypted with a key pair held in AndroidKeyStore. load
 * reverses these steps and replaces the map. The mutators change the map under a shared lock and
 * then call save, so every change rewrites all stored accounts.
 */
package app.api.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import android.util.Base64;
import app.crypto.HashUtil;
import app.crypto.KeyStoreHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account store.
 */
public class AccountStore {
    /**
     * Lock keyword.
     */
    private final static Object lock = new Object();
    /**
     * Singleton instance.
     */
    private final static AccountStore instance = new AccountStore();

    /**
     * The store for users' accounts.
     */
    private TreeMap<String, Account> accounts = new TreeMap<>();


    /**
     * Private so that the single instance created in the static field, returned by getInstance, is
     * the only one.
     */
    private AccountStore() {

    }

    /**
     * Get the singleton instance.
     *
     * @return AccountStore instance.
     */
    public final static AccountStore getInstance() {
        return instance;
    }

    /**
     * Load accounts from SharedPreference.
     *
     * @param context Android Context.
     */
    public void load(Context context) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException, UnrecoverableEntryException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, IOException, NoSuchProviderException {
        // Clear current accounts.
        this.accounts.clear();
        // Load shared preference.
        String fileName = HashUtil.sha256Hex(context.getPackageName().getBytes());
        // The filename will be a hashcode.
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // Entry keys are digests of fixed labels, so load and save must hash exactly the same
        // label strings to reach the same entries.
        String accountKey = HashUtil.sha256Hex("ACCOUNT".getBytes());
        // Get encrypted accounts from shared preference.
        String encryptedAccount = sharedPreferences.getString(accountKey, null);
        // Get encrypted aes key.
        String encryptedAesKey = sharedPreferences.getString(HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes()), null);

        // If either the ciphertext or the wrapped AES key is missing, for example before the first
        // save, the method returns with the map left empty after the clear above.
        if (encryptedAccount != null && encryptedAesKey != null) {
            // Decrypt aes key.
            byte[] decodedAesKey = KeyStoreHelper.keystoreDecrypt(Base64.decode(encryptedAesKey, 0),
                    "RSA/ECB/PKCS1Padding", HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes()));
            // Try to get iv.
            String iv = sharedPreferences.getString(HashUtil.sha256Hex("IV".getBytes()), null);

            // Json string.
            String jsonStr = null;
            // Without a stored IV the ciphertext cannot be decrypted, so jsonStr stays null and
            // the parse below sees "{}".
            if (iv != null) {
                // Decrypt account json.
                byte[] encryptedData = Base64.decode(encryptedAccount, 0);

                byte[] decodedIv = Base64.decode(iv, 0);
                // Transform to AES key instance.
                SecretKey secretKey = new SecretKeySpec(decodedAesKey, "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(decodedIv);
                // The transformation, key and IV must match the ones save used; a wrong key or
                // changed ciphertext makes GCM fail its tag check in doFinal, and that exception
                // leaves this method.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

                byte[] decryptedData = cipher.doFinal(encryptedData);
                // Get json string.
                jsonStr = new String(decryptedData);
            }

            try {
                // A missing IV gives "{}" here, which has length 0, so no accounts are added.
                JSONObject jsonObject = new JSONObject(jsonStr != null ? jsonStr : "{}");
                if (jsonObject.length() > 0) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each top-level key is the login id that save wrote as the map key. If an
                        // entry lacks a field, the Account constructor throws, the catch below
                        // ends the loop, and only the accounts read before it stay in the map.
                        this.accounts.put(key, new Account(jsonObject.getJSONObject(key)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save account to shared preference.
     *
     * @param context Android context.
     */
    private void save(Context context) throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableEntryException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchPaddingException {
        // The file name and the pref keys are derived exactly as in load, so both methods read and
        // write the same file.
        String fileName = HashUtil.sha256Hex(context.getPackageName().getBytes());

        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String aesKey = sharedPreferences.getString(HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes()), null);

        // Generate aes key.
        SecretKey secretKey;

        // No stored key means this is the first save: a new AES key is created, and its
        // RSA-encrypted form is written before any account data.
        if (aesKey == null) {
            // Generate aes key for encryption.
            SecureRandom secureRandom = new SecureRandom();
            // 128 >> 3 is 16, so the AES key is 16 random bytes, that is 128 bits.
            byte[] aesRandomKey = new byte[(128 >> 3)];
            secureRandom.nextBytes(aesRandomKey);

            secretKey = new SecretKeySpec(aesRandomKey, "AES");

            // Creates the key pair under this alias. The entry read at the keyStore lookup below
            // is cast to PrivateKeyEntry, so this step must come first.
            KeyStoreHelper.generateKeyPair(context, HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes()));

            byte[] secretKeyBData = secretKey.getEncoded();

            SharedPreferences.Editor ed = sharedPreferences.edit();

            // Wrap the aes key with the RSA public key from the Android key store.
            String prefKey = HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes());
            // The alias and the pref key are the same digest, so one label names both the
            // key-store entry and the stored wrapped key.
            String alias = HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes());
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            Cipher rsaCipher;
            // Below API level 23 the cipher is asked explicitly from the AndroidOpenSSL provider;
            // from 23 on the default provider is used.
            if (Build.VERSION.SDK_INT < 23) {
                rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            } else {
                rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            }
            // Encrypts with the public key from the certificate of the key-store entry. The
            // private half is not read here; load needs it to unwrap the key.
            rsaCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, rsaCipher);
            cipherOutputStream.write(secretKeyBData);
            // Closing the CipherOutputStream calls doFinal on the RSA cipher; without it the
            // output stream would stay empty and an empty key would be stored.
            cipherOutputStream.close();
            ed.putString(prefKey, Base64.encodeToString(outputStream.toByteArray(), 0)).commit();
        } else {
            // Later saves reuse the stored key so that data written now can still be read by load
            // with the same unwrapped key.
            byte[] aesRandomKey = KeyStoreHelper.keystoreDecrypt(Base64.decode(aesKey, 0),
                    "RSA/ECB/PKCS1Padding",
                    HashUtil.sha256Hex("ACCOUNT_RECORD_AES_KEY".getBytes()));
            secretKey = new SecretKeySpec(aesRandomKey, "AES");
        }

        // With no accounts only the ciphertext entry is removed; load then finds no ciphertext and
        // leaves the map empty, even though the wrapped key and IV remain.
        if (this.accounts.size() > 0) {
            JSONObject root = new JSONObject();
            // Store to shared preference.
            for (Map.Entry<String, Account> entry : this.accounts.entrySet()) {
                try {
                    // An account whose toJson throws is left out of root, so it is missing from
                    // the saved data but stays in memory.
                    JSONObject jsonObject = entry.getValue().toJson();
                    root.put(entry.getKey(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                byte[] data = root.toString().getBytes();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Init without an IV makes the GCM cipher pick a new random IV, so each save
                // writes a fresh IV that must be stored next to the ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                HashUtil.BytePair bytePair = new HashUtil.BytePair();
                bytePair.setFirst(cipher.doFinal(data));
                // getIV is read after doFinal and returns the IV picked at init, which load passes
                // back as an IvParameterSpec.
                bytePair.setSecond(cipher.getIV());

                // Ciphertext and IV are committed in two separate edits, the ciphertext first.
                sharedPreferences.edit().putString(HashUtil.sha256Hex("ACCOUNT".getBytes()),
                        Base64.encodeToString(bytePair.getFirst(), 0)).commit();
                sharedPreferences.edit().putString(HashUtil.sha256Hex("IV".getBytes()),
                        Base64.encodeToString(bytePair.getSecond(), 0)).commit();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here, including JSON encoding or cipher errors, is printed and then
                // raised as an IOException with the original as its cause.
                throw new IOException("Could not encrypt accounts", e);
            }

        } else {
            // Remove accounts from shared preference.
            sharedPreferences.edit().remove(HashUtil.sha256Hex("ACCOUNT".getBytes())).commit();
        }
    }

    /**
     * Returns the live map, sorted by login id in String order; changes made through it bypass the
     * lock and are not saved until a later mutator calls save.
     */
    public TreeMap<String, Account> getAccounts() {
        return this.accounts;
    }

    /**
     * Add account to the list.
     *
     * @param context Android context.
     * @param lid     Login Id.
     * @param cc      CC code.
     * @param rid     Rid.
     * @param bio     Bio flag.
     * @param uuid    Uuid.
     */
    public void addAccount(Context context, String lid, String cc, String rid, boolean bio, String uuid) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, KeyStoreException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, NoSuchPaddingException {
        synchronized (lock) {
            Account account = new Account(rid, lid, cc, bio, uuid);
            // put by login id replaces any account already stored under the same lid.
            this.accounts.put(lid, account);
            AccountStore.this.save(context);
        }
    }


    /**
     * Update login id.
     *
     * @param oldLid Old lid.
     * @param newLid New lid.
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws KeyStoreException
     * @throws UnrecoverableEntryException
     * @throws NoSuchPaddingException
     */
    public void updateLid(Context context, String oldLid, String newLid) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, InvalidKeyException, NoSuchPaddingException {
        synchronized (lock) {
            // oldLid must be present: otherwise account is null, the next line throws
            // NullPointerException, and save is never reached.
            Account account = this.accounts.remove(oldLid);
            // Copies rid, cc, bio and uuid unchanged, so only the map key and lid differ; an
            // account already under newLid is replaced.
            Account newAccount = new Account(account.getRid(), newLid, account.getCc(), account.isBio(), account.getUuid());
            this.accounts.put(newAccount.getLid(), newAccount);
            AccountStore.this.save(context);
        }
    }

    /**
     * Update bio flag.
     *
     * @param context Android context.
     * @param lid     Login id.
     * @param bio     Bio flag.
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableEntryException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public void updateBio(Context context, String lid, boolean bio) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, InvalidKeyException, NoSuchPaddingException {
        synchronized (lock) {
            // Same rebuild as updateLid, but it keeps the lid and only replaces the bio flag; lid
            // must exist or the next line throws NullPointerException.
            Account account = this.accounts.remove(lid);
            Account newAccount = new Account(account.getRid(), lid, account.getCc(), bio, account.getUuid());
            this.accounts.put(newAccount.getLid(), newAccount);
            AccountStore.this.save(context);
        }
    }

    /**
     * Remove the account from the account list.
     *
     * @param context Android context.
     * @param lid     Login Id.
     */
    public void removeAccount(Context context, String lid) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, InvalidKeyException, NoSuchPaddingException {
        synchronized (lock) {
            // lid must be present; a null account makes computeKey throw NullPointerException,
            // which the catches below do not handle.
            Account account = this.accounts.remove(lid);
            try {
                // Deletes the key-store entry named by this account's computeKey. The listed
                // failures are only printed, so the account stays removed and save still runs.
                KeyStoreHelper.deleteKey(account.computeKey(context));
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (UnrecoverableEntryException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Store to shared preference.
            AccountStore.this.save(context);
        }
    }


    /**
     * Account.
     */
    public static class Account {
        /**
         * Bio flag.
         */
        private boolean bio = false;
        private String rid;
        private String lid;
        private String cc;
        private String uuid;

        public Account(String rid, String lid, String cc, boolean bio, String uuid) {
            this.rid = rid;
            this.lid = lid;
            this.cc = cc;
            this.bio = bio;
            this.uuid = uuid;
        }

        public String getCc() {
            return this.cc;
        }

        public String getLid() {
            return this.lid;
        }

        public String getRid() {
            return this.rid;
        }

        public String getUuid() {
            return this.uuid;
        }

        /**
         * Get bio flag.
         *
         * @return Bio flag.
         */
        public boolean isBio() {
            return this.bio;
        }

        /**
         * To json object.
         *
         * @return Json object instance.
         * @throws JSONException
         */
        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            // Field names are sha256Hex digests of fixed labels and must match those read by the
            // JSON constructor below, or stored accounts fail to load.
            jsonObject.put(HashUtil.sha256Hex("RID".getBytes()), rid);
            jsonObject.put(HashUtil.sha256Hex("LID".getBytes()), lid);
            jsonObject.put(HashUtil.sha256Hex("CC".getBytes()), cc);
            jsonObject.put(HashUtil.sha256Hex("IS_BIO".getBytes()), bio);
            jsonObject.put(HashUtil.sha256Hex("UUID".getBytes()), this.uuid);

            return jsonObject;
        }

        public String computeKey(Context context) {
            // Joins the package name and uuid with "|" before hashing, so for a uuid "u1" the
            // input is the package name followed by "|u1"; each uuid maps to its own key name.
            return HashUtil.sha256Hex((context.getPackageName() + "|" + this.uuid).getBytes());
        }

        /**
         * Constructor.
         *
         * @param jsonObject Json object.
         */
        public Account(JSONObject jsonObject) throws JSONException {
            // Every field is required: getString and getBoolean throw JSONException if a key is
            // missing, and load catches that.
            this.rid = jsonObject.getString(HashUtil.sha256Hex("RID".getBytes()));
            this.lid = jsonObject.getString(HashUtil.sha256Hex("LID".getBytes()));
            this.cc = jsonObject.getString(HashUtil.sha256Hex("CC".getBytes()));
            this.bio = jsonObject.getBoolean(HashUtil.sha256Hex("IS_BIO".getBytes()));
            this.uuid = jsonObject.getString(HashUtil.sha256Hex("UUID".getBytes()));
        }
    }
}
