package model;

public class LengthValueChunk {
    private String lengthPrefix;
    private int value;

    public LengthValueChunk(byte[] a0, byte[] a1) {
    }

    public LengthValueChunk() {
    }

    public String getLengthPrefix() {
        return lengthPrefix;
    }

    public int getValue() {
        return value;
    }

    public void setLengthPrefix(String lengthPrefix) {
        this.lengthPrefix = lengthPrefix;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
