/*
 * Converts between numbers and fixed-size byte arrays in either byte order, builds length-prefixed
 * UTF-8 fields, and moves bytes through hex and Base64 text. longToBytes and bytesToLong hold all
 * of the byte-order logic; the int, short, length and type helpers only fix the width. Encoding
 * keeps just the low size bytes of the value, and decoding fills the high bytes with zeros, so a
 * one-byte read of 0xFF gives 255.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Fixed-width integers and length-prefixed fields of the app's binary protocol. The boolean of
 * each conversion is bigEndian: false (what every caller passes) puts the low byte first.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    // ---- numbers to bytes ----

    public static byte[] longToBytes(long value, boolean bigEndian, int size) {
        // Byte i of the result holds bits 8i to 8i+7 of value. Example: 0x01020304 at size 4 gives
        // 04 03 02 01 low byte first, or 01 02 03 04 with bigEndian; at size 2 only 04 03 remain.
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            byte b = (byte) (value >>> (8 * i));
            out[bigEndian ? size - 1 - i : i] = b;
        }
        return out;
    }

    /**
     * The int widens to long with its sign, so -1 gives all 0xFF bytes at any size.
     */
    public static byte[] intToBytes(int value, boolean bigEndian, int size) {
        return longToBytes(value, bigEndian, size);
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        return longToBytes(value, bigEndian, 4);
    }

    public static byte[] encodeInt(int value, boolean bigEndian) {
        return intToBytes(value, bigEndian);
    }

    public static byte[] toLengthBytes(int length, boolean bigEndian) {
        return intToBytes(length, bigEndian);
    }

    public static byte[] lengthToBytes(int length, boolean bigEndian) {
        return intToBytes(length, bigEndian);
    }

    public static byte[] toTypeBytes(int type, boolean bigEndian) {
        return intToBytes(type, bigEndian);
    }

    public static byte[] packBytes(int value, boolean bigEndian) {
        return intToBytes(value, bigEndian);
    }

    public static byte[] shortToBytes(int value, boolean bigEndian) {
        return longToBytes(value, bigEndian, 2);
    }

    public static byte[] encodeShort(int value, boolean bigEndian) {
        return shortToBytes(value, bigEndian);
    }

    public static byte[] intToByte(int value, boolean bigEndian) {
        return longToBytes(value, bigEndian, 1);
    }

    // ---- bytes to numbers ----

    public static long bytesToLong(byte[] bytes, int offset, int length, boolean bigEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Builds from the most significant byte down, so low-byte-first input is walked from
            // its last byte back to offset: 04 03 02 01 gives 0x01020304.
            int index = bigEndian ? offset + i : offset + length - 1 - i;
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }

    public static long bytesToLong(byte[] bytes, boolean bigEndian) {
        // At most the first 8 bytes are read; a shorter array reads as a smaller number with zero
        // high bytes.
        return bytesToLong(bytes, 0, Math.min(bytes.length, 8), bigEndian);
    }

    public static int bytesToInt(byte[] bytes, int offset, int length, boolean bigEndian) {
        // The cast keeps the low 32 bits: a 4-byte read of FF FF FF FF gives -1, while a 2-byte
        // read of FF FF gives 65535.
        return (int) bytesToLong(bytes, offset, length, bigEndian);
    }

    public static int bytesToInt(byte[] bytes, boolean bigEndian) {
        return bytesToInt(bytes, 0, Math.min(bytes.length, 4), bigEndian);
    }

    public static int bytesToShort(byte[] bytes, boolean bigEndian) {
        // The short cast sign-extends, so FF FF gives -1 here, not 65535.
        return (short) bytesToLong(bytes, 0, Math.min(bytes.length, 2), bigEndian);
    }

    // ---- fields ----

    /** The text's UTF-8 bytes after their length in lengthSize low-byte-first bytes. */
    public static byte[] packString(String text, int lengthSize) {
        // A null text goes out as length 0 with no data. The length counts UTF-8 bytes, not
        // characters, and a count too big for lengthSize bytes keeps only its low bytes.
        byte[] data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[lengthSize + data.length];
        System.arraycopy(longToBytes(data.length, false, lengthSize), 0, out, 0, lengthSize);
        System.arraycopy(data, 0, out, lengthSize, data.length);
        return out;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase hex digits, high nibble first. The 0xF masks drop the
            // sign of negative bytes, so (byte) 0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    // ---- text transport ----

    /** The bytes as Base64 text without line breaks. */
    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The UTF-8 text that Base64 text carries, or null when it is not Base64. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // DEFAULT accepts line breaks in the input. Malformed Base64 throws
            // IllegalArgumentException and gives null, while bytes that are not valid UTF-8 are
            // replaced rather than rejected.
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Like decode, for Base64 text that arrived URL-encoded in a link. */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            // URLDecoder also turns a bare '+' into a space before the Base64 decode; the broad
            // catch covers malformed percent escapes as well.
            return decode(URLDecoder.decode(text, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON text that a web page passed as Base64, or null. */
    public static String unpack(String data) {
        return decode(data);
    }
}
