// Stands in for the OkeLive room engine SDK (native library, not served): its queued song record.
package com.welrafen.okelive;

/**
 * A song in the room's queue as the connection engine reports it: its queue id (iid), the user who
 * ordered it, the song data that user sent, and the users requesting or holding chorus and linked
 * mic places on it.
 */
public class QueueSong {
    public long iid;
    public long userId;
    public byte[] songData;
    public byte singType;
    public boolean lmSwitch;
    public int maxLmCount;
    public long[] lmUsers = new long[0];
    public long[] reqLmUsers = new long[0];
    public int maxChorusCount;
    public long[] chorusUsers = new long[0];
    public long[] reqChorusUsers = new long[0];
    public int prioirtyCount;
    public long[] prioirtyUsers = new long[0];
}
