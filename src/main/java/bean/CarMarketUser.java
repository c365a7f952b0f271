/*
 * Maps the car market's field names onto SeatInfo: room experience, nick name, diamond and user
 * point go to SeatInfo's own setters, while the two user ids are kept here.
 */
package bean;

import app.gift2.SeatInfo;

/** The car market's header entry, read by CarMarketActivity as its SeatInfo. */
public class CarMarketUser extends SeatInfo {
    private String userId;
    private String carUserId;

    public void setRoomExperience(int roomExperience) {
        // Stored as SeatInfo's seat count, so code reading that count gets the room experience.
        setSeatCount(roomExperience);
    }

    public void setNickName(String nickName) {
        setUserName(nickName);
    }

    public void setDiamond(int diamond) {
        setDiamondCount(diamond);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCarUserId(String carUserId) {
        this.carUserId = carUserId;
    }

    public void setUserPoint(int userPoint) {
        setPointCount(userPoint);
    }
}
