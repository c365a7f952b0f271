/*
 * Computes MD5 hex digests of byte arrays, strings and files through one shared MessageDigest that
 * is created once in the static block. The public hashing methods are synchronized, or, in the
 * case of stringMd5, call one that is, because the digest holds state between update and digest.
 */
package app.util;

import com.app.hero.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Shared by all calls; digest() resets it after each result. It remains null if the MD5
	 * algorithm is unavailable.
	 */
	static protected MessageDigest md5Digest = null;
	protected final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	/**
	 * The masks handle negative bytes: -89 (0xA7) yields 'a' from the high nibble and '7' from the
	 * low one.
	 */
	private static void appendByteHex(byte b, StringBuffer sb) {
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0xf];
		sb.append(c0);
		sb.append(c1);
	}

	/**
	 * Returns 32 lowercase hex characters for the 16-byte digest.
	 */
	public static synchronized String bytesMd5(byte[] bytes) {
		md5Digest.update(bytes);
		return digestToHex(md5Digest.digest());
	}

	private static String bytesToHex(byte[] bytes, int offset, int length) {
		final int max = offset + length;
		StringBuffer sb = new StringBuffer(length * 2);
		for (int i = offset; i < max; i++) {
			appendByteHex(bytes[i], sb);
		}
		return sb.toString();
	}

	private static String digestToHex(byte[] digest) {
		return bytesToHex(digest, 0, digest.length);
	}

	/**
	 * Returns null for a null or missing file; otherwise streams the file in 1024-byte chunks into
	 * the shared digest.
	 */
	public static synchronized String fileMd5(File file) throws IOException {
		String md5 = null;
		if (file != null && file.exists()) {
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				md5Digest.update(buffer, 0, len);
			}
			is.close();

			md5 = digestToHex(md5Digest.digest());
		}

		return md5;
	}

	/**
	 * Appends a fixed suffix before hashing, so the result differs from stringMd5 of the same
	 * input.
	 */
	public static String saltedMd5(String str) {
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		sb.append("REST_SALT_PLACEHOLDER");

		return stringMd5(sb.toString());
	}

	/**
	 * Null or whitespace-only input yields null, not a hash; bytes come from the platform default
	 * charset.
	 */
	public static String stringMd5(String str) {
		if (str != null && str.trim().length() != 0) {
			return bytesMd5(str.getBytes());
		}

		return null;
	}

	static {
		// On failure a message is printed and md5Digest stays null.
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(Md5Util.class.getName() + AppUtils.getStringRes(R.string.msg_digest_cant_md5));
			e.printStackTrace();
		}
	}
}
