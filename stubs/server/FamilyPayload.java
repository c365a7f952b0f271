// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import java.nio.charset.StandardCharsets;

/**
 * Reads the app's binary request bodies (AppUtils.buildSendPayload and the ByteUtil bodies of
 * ServerApi): little-endian 4-byte ints, and strings, pictures and byte arrays as a 4-byte length
 * then the bytes. The body is already decrypted by Request.
 */
final class FamilyPayload {
    private final byte[] data;
    private int pos;

    FamilyPayload(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    int i() {
        if (pos + 4 > data.length) {
            pos = data.length;
            return 0;
        }
        int value = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
        pos += 4;
        return value;
    }

    String id() {
        return String.valueOf(i());
    }

    byte[] bytes() {
        int length = i();
        if (length <= 0 || pos + length > data.length) {
            return new byte[0];
        }
        byte[] out = java.util.Arrays.copyOfRange(data, pos, pos + length);
        pos += length;
        return out;
    }

    String s() {
        return new String(bytes(), StandardCharsets.UTF_8);
    }

    int left() {
        return data.length - pos;
    }

    int b() {
        return pos < data.length ? data[pos++] : 0;
    }
}
