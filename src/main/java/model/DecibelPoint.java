package model;

public class DecibelPoint {
    private long time;
    private int decibel;

    public DecibelPoint(int a0, short a1) {
        this.time = a0;
        this.decibel = a1;
    }

    public DecibelPoint() {
    }

    public long getTime() {
        return time;
    }

    public int getDecibel() {
        return decibel;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDecibel(int decibel) {
        this.decibel = decibel;
    }
}
