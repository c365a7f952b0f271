package app.util;

/**
 * The record-file integer conversions of SecureFileUtils; shorts are low byte first, as
 * ByteUtil writes them by default.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int bytesToInt(byte[] bytes, boolean bigEndian) {
        return ByteUtil.bytesToInt(bytes, bigEndian);
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        return ByteUtil.intToBytes(value, bigEndian);
    }

    public static short bytesToShort(byte[] bytes) {
        return (short) ByteUtil.bytesToShort(bytes, false);
    }

    public static byte[] shortToBytes(int value) {
        return ByteUtil.shortToBytes(value, false);
    }
}
