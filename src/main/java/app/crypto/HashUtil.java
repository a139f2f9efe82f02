/*
 * Hashing and hex helpers. sha256 and sha1 return raw digest bytes, and digestHex returns a
 * lowercase hex digest for any named algorithm. toHex produces uppercase hex, and fromHex parses
 * hex in either case. sha256Hex and sha256Hash both delegate to digestHex, so they return
 * identical strings. BytePair is a plain holder for two arrays.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static final byte[] sha256(byte[] input) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA-256");

			md.update(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md.digest();
    }

    public static final byte[] sha1(byte[] input) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA-1");

			md.update(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md.digest();
    }

    public final static String sha256Hex(byte[] input) {
		return digestHex(input, "SHA-256");
	}

	public final static String sha256Hash(byte[] in) {
 	  	return digestHex(in, "SHA-256");
    }

	public static class BytePair {
		private byte[] first;
		private byte[] second;

		public byte[] getFirst() {
			return first;
		}

		public byte[] getSecond() {
			return second;
		}

		public void setFirst(byte[] first) {
			this.first = first;
		}

		public void setSecond(byte[] second) {
			this.second = second;
		}
	}

	public static String toHex(byte[] bytes) {
		final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF makes the byte unsigned. For example, byte -85 gives v=171, whose
	        // high nibble 10 maps to 'A' and low nibble 11 maps to 'B'.
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	public static byte[] fromHex(String s) {
		int len = s.length();
		// Each pair of characters becomes one byte, so "1f" gives (1<<4)+15 = 31. With an odd
		// length, the last charAt(i+1) runs past the end and throws.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

    public final static String digestHex(byte[] in, String algo) {
	    MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(algo);

			md.update(in);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] briefs = md.digest();

		// Create Hex String
	    StringBuffer hexString = new StringBuffer();
	    for ( int i = 0; i < briefs.length; i++ )
		    hexString.append( Integer.toString( ( briefs[i] & 0xFF ) + 0x100, 16 ).substring( 1 ) );

	    return hexString.toString();
    }

	 // true unless the method is GET or HEAD
	 public static boolean isNotGetOrHead(String method) {
		 return !method.equals("GET") && !method.equals("HEAD");
	}
}
