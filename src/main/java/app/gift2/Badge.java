/*
 * A serializable car record in which several setters copy one server value into more than one
 * field. setCarImg fills carImg, carImage and imageUrl, and setCarName fills name. setNeedPoint
 * fills pointPrice and price, and setNeedRoomExp fills requiredLevel. setDayOfTenancy and
 * setRemainTime both write tenancyDays. getIcon and getUrl fall back to those copied fields, so
 * what a getter returns depends on which setters ran and in what order, because the last write to
 * a shared field wins.
 */
package app.gift2;

/**
 * A car (badge) that the car shop sells and a user can own and drive into a room.
 */
public class Badge implements java.io.Serializable {
    private String icon;
    private int count;
    private String url;

    public Badge() {
    }

    /**
     * Sets only name, carId, imageUrl and using. Every other field keeps its default, so getIcon
     * stays null until setCarImg runs.
     */
    public Badge(String name, String carId, String imageUrl, boolean using) {
        this.name = name;
        this.carId = carId;
        this.imageUrl = imageUrl;
        this.using = using;
    }

    /**
     * icon is never assigned in this class, so the result is in effect carImg, which only
     * setCarImg writes.
     */
    public String getIcon() {
        return icon != null ? icon : carImg;
    }

    public int getCount() {
        return count;
    }

    /**
     * url is never assigned here either, so this returns imageUrl, which the constructor,
     * setCarImg or setImageUrl fill.
     */
    public String getUrl() {
        return url != null ? url : imageUrl;
    }


    private String carId;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    private String carImage;

    public String getCarImage() {
        return carImage;
    }

    private String carImg;

    /**
     * One image feeds three readers: carImg for getIcon, carImage for getCarImage and imageUrl for
     * getImageUrl and getUrl. A later setCarImage or setImageUrl changes only its own field,
     * leaving the other two as this call set them.
     */
    public void setCarImg(String carImg) {
        this.carImg = carImg;
        this.carImage = carImg;
        this.imageUrl = carImg;
    }

    private String carName;

    public String getCarName() {
        return carName;
    }

    /**
     * Also fills name, so getName follows the car name. A later setName replaces it, and whichever
     * of the two runs last decides getName.
     */
    public void setCarName(String carName) {
        this.carName = carName;
        this.name = carName;
    }

    private int carType;

    public int getCarType() {
        return carType;
    }

    private String carUserId;

    public void setCarUserId(String carUserId) {
        this.carUserId = carUserId;
    }

    private String dayOfTenancy;

    /**
     * Shares tenancyDays with setRemainTime. For example, setDayOfTenancy("7") then
     * setRemainTime("3") makes getTenancyDays return "3".
     */
    public void setDayOfTenancy(String dayOfTenancy) {
        this.dayOfTenancy = dayOfTenancy;
        this.tenancyDays = dayOfTenancy;
    }

    private String expireTime;

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    private int imgHeight;

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    private int imgWidth;

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    private int level;

    public int getLevel() {
        return level;
    }

    private String levelIconUrl;

    public String getLevelIconUrl() {
        return levelIconUrl;
    }

    private int levelIconWidth;

    public int getLevelIconWidth() {
        return levelIconWidth;
    }

    private String name;

    public String getName() {
        return name;
    }

    private int needDiamond;

    public void setNeedDiamond(int needDiamond) {
        this.needDiamond = needDiamond;
    }

    private int needPoint;

    /**
     * One amount sets three fields. A later setPrice changes price alone: after setNeedPoint(300)
     * then setPrice(250), getPointPrice returns 300 and getPrice returns 250.
     */
    public void setNeedPoint(int needPoint) {
        this.needPoint = needPoint;
        this.pointPrice = needPoint;
        this.price = needPoint;
    }

    private int needRoomExp;

    /**
     * requiredLevel takes the room-experience requirement unchanged. No conversion from experience
     * to a level happens here.
     */
    public void setNeedRoomExp(int needRoomExp) {
        this.needRoomExp = needRoomExp;
        this.requiredLevel = needRoomExp;
    }

    private String needRoomExpImg;

    public void setNeedRoomExpImg(String needRoomExpImg) {
        this.needRoomExpImg = needRoomExpImg;
    }

    private String owner;

    public String getOwner() {
        return owner;
    }

    private int pointPrice;

    public int getPointPrice() {
        return pointPrice;
    }

    private int price;

    public int getPrice() {
        return price;
    }

    private String remainTime;

    /**
     * Writes the same tenancyDays as setDayOfTenancy, so the later of the two calls decides
     * getTenancyDays.
     */
    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
        this.tenancyDays = remainTime;
    }

    private int requiredLevel;

    public int getRequiredLevel() {
        return requiredLevel;
    }

    private String tenancyDays;

    public String getTenancyDays() {
        return tenancyDays;
    }

    private boolean using;

    public boolean isUsing() {
        return using;
    }

    public void setUsing(boolean using) {
        this.using = using;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    private String resource;

    public String getResource() {
        return resource;
    }

    private String showName;

    public void setShowName(String showName) {
        this.showName = showName;
    }

    private String recordId;
    private boolean ucg;
    private boolean used;

    public void setCount(int count) {
        this.count = count;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setUcg(boolean ucg) {
        this.ucg = ucg;
    }

    public boolean isUcg() {
        return ucg;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overwrites the name that setCarName or the constructor set.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * used is a separate flag from using. isUsed and isUsing read different fields, and setting
     * one leaves the other as it was.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isUsed() {
        return used;
    }

    private boolean self;
    private String drivingCarId;

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isSelf() {
        return self;
    }

    public void setDrivingCarId(String drivingCarId) {
        this.drivingCarId = drivingCarId;
    }

    public String getDrivingCarId() {
        return drivingCarId;
    }
}
