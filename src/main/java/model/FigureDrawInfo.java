/*
 * Holds the settings of a figure draw screen: intro text, VIP level, free draw counts and
 * countdown, one-draw and ten-draw costs, draw count, and image names with their base URL. Many
 * fields have more than one writer: setFreeLottery and setFreeCount, setOnePrice and
 * setOneDrawCost, or setImgName and setImageNames each write the same storage. For any such pair,
 * whichever setter runs last decides what the getter returns. setDrawType also writes mode, so the
 * two stay equal until setMode runs.
 */
package model;

public class FigureDrawInfo {
    private String intro;
    private int vipLevel;
    private int drawType;
    private int myPrice;
    private int countdownSeconds;
    private int freeCount;
    private int initialFreeCount;
    private int oneDrawCost;
    private int tenDrawCost;
    private int mode;
    private int drawCount;
    private String imageNames;
    private String imageBaseUrl;

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Writes freeCount, the same field as setFreeCount and resetFreeCount; whichever of the three
     * runs last decides getFreeCount.
     */
    public void setFreeLottery(int freeLottery) {
        this.freeCount = freeLottery;
    }

    public void setFreeS(int freeS) {
        this.initialFreeCount = freeS;
    }

    public void setFreeTime(int freeTime) {
        this.countdownSeconds = freeTime;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setTenPrice(int tenPrice) {
        this.tenDrawCost = tenPrice;
    }

    public void setOnePrice(int onePrice) {
        this.oneDrawCost = onePrice;
    }

    public void setImgHeadUrl(String imgHeadUrl) {
        this.imageBaseUrl = imgHeadUrl;
    }

    public void setImgName(String imgName) {
        this.imageNames = imgName;
    }

    /**
     * Stores into myPrice, so after this call getMyPrice returns the remaining card count until
     * setMyPrice overwrites it.
     */
    public void setResidueCardNum(int residueCardNum) {
        this.myPrice = residueCardNum;
    }

    public int getDrawType() {
        return drawType;
    }

    public int getMyPrice() {
        return myPrice;
    }

    /**
     * Shares countdownSeconds with setFreeTime; setFreeTime(30) then setCountdownSeconds(10)
     * leaves getCountdownSeconds at 10.
     */
    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public int getInitialFreeCount() {
        return initialFreeCount;
    }

    public int getOneDrawCost() {
        return oneDrawCost;
    }

    public int getTenDrawCost() {
        return tenDrawCost;
    }

    public String getIntro() {
        return intro;
    }

    public int getMode() {
        return mode;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public String getImageNames() {
        return imageNames;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    /** Gives back the free draws, to count; returns the new count. */
    public int resetFreeCount(int count) {
        this.freeCount = count;
        // Returns the field just written, so the result always equals count: resetFreeCount(3)
        // returns 3.
        return freeCount;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
        // Copies drawType into mode so both getters agree; setDrawType(2) then setMode(1) leaves
        // getDrawType at 2 but getMode at 1.
        this.mode = drawType;
    }

    public void setMyPrice(int myPrice) {
        this.myPrice = myPrice;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setInitialFreeCount(int initialFreeCount) {
        this.initialFreeCount = initialFreeCount;
    }

    public void setOneDrawCost(int oneDrawCost) {
        this.oneDrawCost = oneDrawCost;
    }

    public void setTenDrawCost(int tenDrawCost) {
        this.tenDrawCost = tenDrawCost;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    public void setImageNames(String imageNames) {
        this.imageNames = imageNames;
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }

    /**
     * Another writer of drawCount beside setDrawCount; the later call wins.
     */
    public void setDrawNum(int drawNum) {
        this.drawCount = drawNum;
    }
}
