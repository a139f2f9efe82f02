/*
 * Builds a password change request from two encrypted random phrases, the session random value and
 * the new password, deriving both fields with Blowfish and SHA-256. Any crypto failure is thrown
 * out of the constructor, so no request object is made.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.crypto.BlowfishCipher;
import app.crypto.HashUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PasswordChangeRequest extends XmlRequest {

   public PasswordChangeRequest(String rndOld, String rndNew, String sessionRnd, String newPassword) throws
         InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
      super((short) 2018);

      // E2RND_OLD: decrypt both hex phrases with sha256(sessionRnd), then
      // encrypt the first phrase with sha256 of the second one.
      byte[] oldPhrase = BlowfishCipher.decrypt(HashUtil.fromHex(rndOld), HashUtil.sha256(sessionRnd.getBytes()));
      byte[] newPhrase = BlowfishCipher.decrypt(HashUtil.fromHex(rndNew), HashUtil.sha256(sessionRnd.getBytes()));
      // This value is lowercased here, but nRnd gets no case change, so its case is whatever
      // HashUtil.toHex produces.
      String e2rndO = HashUtil.toHex(BlowfishCipher.encrypt(oldPhrase, HashUtil.sha256(newPhrase))).toLowerCase();
      // getBytes without a charset uses the platform default encoding.
      String nRnd = HashUtil.toHex(HashUtil.sha256(newPassword.getBytes()));
      fields.put(TradeField.E2RND_OLD, e2rndO);
      fields.put(TradeField.NEW_ENCRYPT_PWD, nRnd);
   }
   
}
