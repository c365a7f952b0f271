// Stands in for the OkeLive room engine SDK (native library, not served): its room member record.
package com.welrafen.okelive;

/**
 * A member of the room as the connection engine reports it: its id, the user info it entered
 * with (userData) and that info's version, and its car.
 */
public class QueueUser {
    public long userId;
    public byte[] userData;
    public int version;
    public boolean haveCar;
    public byte carFlag = -1;
    boolean self;

    public QueueUser() {
    }

    QueueUser(long userId, byte[] userData, boolean self) {
        this.userId = userId;
        this.userData = userData;
        this.self = self;
    }

    /** True for the member that this device entered the room as. */
    public boolean isSelf() {
        return self;
    }

    public boolean getHasPositiveId() {
        return userId > 0;
    }
}
