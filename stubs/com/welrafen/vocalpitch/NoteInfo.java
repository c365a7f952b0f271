// Stand-in for the native vocal pitch scorer's note (com.welrafen.vocalpitch), which no served package provides.
package com.welrafen.vocalpitch;

/** One note of the melody: its time (or pitch, as the caller fills it) and its flag. */
public class NoteInfo {
    public final long value;
    public final byte flag;

    public NoteInfo(long value, byte flag) {
        this.value = value;
        this.flag = flag;
    }

    public NoteInfo(int value, byte flag) {
        this((long) value, flag);
    }
}
