// Stands in for the app's native KCrypt library (not served): body and file encryption in a format of its own.
package com.welrafen.kcrypt;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's native KCrypt library (no package serves it): body encryption shared by
 * requests, replies and cached files, in a format of its own.
 * <p>
 * Layout: a 16-byte head, then the body. The head is FF FF 01 ver, the body length in bytes 4..6
 * as (byte) len, (byte) (len / 2), (byte) (len / 3), and 9 random bytes. The 16-byte key is the
 * start of SHA-256(secret + head). {@link #encrypt} runs AES/CTR over the body with the head as IV;
 * the file format of FileCipher XORs the body with the same key.
 */
public class KCryptor {
    private static final int HEAD_SIZE = 16;
    private static final int VERSION = 1;
    private static final byte[] SECRET = "hero.kcrypt.v1".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEncrypted(byte[] data) {
        if (data == null || data.length < HEAD_SIZE) {
            return false;
        }
        if (data[0] != -1 || data[1] != -1 || data[2] != 1 || data[3] < 0 || data[3] >= 20) {
            return false;
        }
        if (data.length > HEAD_SIZE) {
            int len = data.length - HEAD_SIZE;
            return data[4] == (byte) len && data[5] == (byte) (len / 2) && data[6] == (byte) (len / 3);
        }
        return true;
    }

    public static byte[] encrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] head = newHead(data.length);
        byte[] body = crypt(head, data, 0, data.length);
        byte[] out = new byte[HEAD_SIZE + body.length];
        System.arraycopy(head, 0, out, 0, HEAD_SIZE);
        System.arraycopy(body, 0, out, HEAD_SIZE, body.length);
        return out;
    }

    /**
     * Returns the body of an encrypted array; anything not in the layout above comes back as given.
     */
    public static byte[] decrypt(byte[] data) {
        if (!isEncrypted(data)) {
            return data;
        }
        byte[] head = new byte[HEAD_SIZE];
        System.arraycopy(data, 0, head, 0, HEAD_SIZE);
        return crypt(head, data, HEAD_SIZE, data.length - HEAD_SIZE);
    }

    /**
     * A new head for a body of the given length, followed by its 16-byte key.
     */
    public static byte[] GetEncryptHead(int length) {
        byte[] head = newHead(length);
        byte[] key = deriveKey(head);
        byte[] out = new byte[HEAD_SIZE + key.length];
        System.arraycopy(head, 0, out, 0, HEAD_SIZE);
        System.arraycopy(key, 0, out, HEAD_SIZE, key.length);
        return out;
    }

    /**
     * The 16-byte key of a head made by {@link #GetEncryptHead}.
     */
    public static byte[] GetDecryptKey(byte[] head) {
        byte[] h = new byte[HEAD_SIZE];
        System.arraycopy(head, 0, h, 0, Math.min(HEAD_SIZE, head.length));
        return deriveKey(h);
    }

    /**
     * The official signing certificate lives in the native library this class stands in for; without
     * it no installed package can be shown to be the official build, so the check always refuses.
     */
    public static boolean verifySignApk(Activity activity) {
        return false;
    }

    private static byte[] newHead(int length) {
        byte[] head = new byte[HEAD_SIZE];
        RANDOM.nextBytes(head);
        head[0] = -1;
        head[1] = -1;
        head[2] = 1;
        head[3] = VERSION;
        head[4] = (byte) length;
        head[5] = (byte) (length / 2);
        head[6] = (byte) (length / 3);
        return head;
    }

    private static byte[] deriveKey(byte[] head) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(SECRET);
            sha.update(head);
            byte[] key = new byte[16];
            System.arraycopy(sha.digest(), 0, key, 0, key.length);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(byte[] head, byte[] data, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(head), "AES"), new IvParameterSpec(head));
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
