package bean;

public class CarMarketUser {
    private int roomExperience;
    private String nickName;
    private int diamond;
    private String userId;
    private String carUserId;
    private int userPoint;

    public void setRoomExperience(int roomExperience) {
        this.roomExperience = roomExperience;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCarUserId(String carUserId) {
        this.carUserId = carUserId;
    }

    public void setUserPoint(int userPoint) {
        this.userPoint = userPoint;
    }
}
