package model;

/** One field of a length-prefixed packet: the optional length bytes, then the value bytes. */
public class LengthValueChunk {
    private final byte[] lengthPrefix;
    private final byte[] value;

    public LengthValueChunk(byte[] lengthPrefix, byte[] value) {
        this.lengthPrefix = lengthPrefix;
        this.value = value;
    }

    public byte[] getLengthPrefix() {
        return lengthPrefix;
    }

    public byte[] getValue() {
        return value;
    }
}
