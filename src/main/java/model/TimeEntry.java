package model;

public class TimeEntry {
    private long time;
    private int value;

    public TimeEntry(int a0, short a1) {
        this.time = a0;
        this.value = a1;
    }

    public TimeEntry() {
    }

    public long getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
