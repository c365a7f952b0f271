package model;

public class DecibelPoint {
    private long time;
    private String decibel;

    public DecibelPoint(int a0, short a1) {
    }

    public DecibelPoint() {
    }

    public long getTime() {
        return time;
    }

    public String getDecibel() {
        return decibel;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDecibel(String decibel) {
        this.decibel = decibel;
    }
}
