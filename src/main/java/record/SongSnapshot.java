package record;

import app.purchase.PurchaseCheck;

/**
 * The entering user's queued song taken as a purchase check: the share info names the user, and
 * the car (id and owner) goes with it when the room shows cars.
 */
public class SongSnapshot extends PurchaseCheck {
    private final int songCount;
    private final String carId;
    private final String carOwner;
    private final String shareInfo;

    public SongSnapshot(String userId, String roomId, int songCount, String carId, String carOwner, String shareInfo) {
        super(userId, roomId, songCount, 0, null, carOwner);
        this.songCount = songCount;
        this.carId = carId;
        this.carOwner = carOwner;
        this.shareInfo = shareInfo;
    }

    public int getSongCount() {
        return songCount;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public String getShareInfo() {
        return shareInfo;
    }
}
