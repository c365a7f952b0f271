package app.gift2;

/**
 * A VIP seat owner's account as the car market shows it: the user, the seats, and the diamonds
 * and points left to buy with.
 */
public class SeatInfo {
    private String userName;
    private int seatCount;
    private int diamondCount;
    private int pointCount;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }
}
