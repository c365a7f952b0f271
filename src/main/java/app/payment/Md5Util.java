/*
 * Computes an MD5 digest of a string and renders it as lowercase hex, two characters per byte, so
 * the result is always 32 characters.
 */
package app.payment;

import java.security.MessageDigest;

public class Md5Util {

	private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String md5(String str, String charEncode) {
		String cipherText = null;
		try {
			cipherText = new String(str);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty encoding falls back to the platform default charset.
			if (charEncode == null || "".equals(charEncode)) {
				cipherText = toHex(md.digest(cipherText.getBytes()));
			} else {
				cipherText = toHex(md.digest(cipherText.getBytes(charEncode)));
			}
		} catch (Exception e) {

		}
		return cipherText;
	}

	private static String toHex(byte endian[]) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < endian.length; i++) {
			buffer.append(byteToHex(endian[i]));
		}
		return buffer.toString();
	}

	private static String byteToHex(byte b) {
		int n = b;
		// Java bytes are signed, so -1 becomes 255, which splits into 15 and 15 and yields ff.
		if (n < 0) {
			n += 256;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return new StringBuilder().append(HEX_DIGITS[d1]).append(HEX_DIGITS[d2])
				.toString();
	}
}
