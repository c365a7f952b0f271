/*
 * Hashes text, encoded in the named charset, with MD5 and returns the digest as hex.
 */
package crypto;

import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 lowercase hex digits.
 */
public final class Md5Encoder {
    private Md5Encoder() {
    }

    public static String md5(String text, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Writes the high nibble, then the low one, so leading zeros are kept; for
                // example, the byte 0x0a becomes "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset, or null text, surfaces as an unchecked IllegalStateException
            // that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}
