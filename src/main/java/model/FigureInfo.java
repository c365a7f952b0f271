/*
 * Describes one figure: id, name, intro, type and type name, image, icon and detail image URLs,
 * scrap counts, wear type, integral, VIP level, multiple, own state, and piece count and cost.
 * Some getters give a second name to the same field. getTitle and getName both return name,
 * getSubName and getIntro both return intro, and getPrefix returns typeName. The class is
 * Serializable, so whole instances can be written out with Java serialization.
 */
package model;

/**
 * All fields are ints or Strings, so serializing writes every one of them; adding a field whose
 * type is not serializable would make serialization throw unless that field is marked transient.
 */
public class FigureInfo implements java.io.Serializable {
    private int id;
    private String imageUrl;
    private int sex;
    private String intro;
    private String name;
    private String typeName;
    private int type;
    private String iconUrl;
    private String detailImageUrl;
    private int hadScrap;
    private int priceScrap;
    private int wearType;
    private int integral;
    /**
     * The VIP level is kept as text here, unlike the int vipLevel in FigureDrawInfo.
     */
    private String vipLevel;
    private int multiple;
    private int ownState;
    private int pieceCount;
    /**
     * The piece cost is kept as a String, while pieceCount beside it is an int.
     */
    private String pieceCost;

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDetailImageUrl(String detailImageUrl) {
        this.detailImageUrl = detailImageUrl;
    }

    public void setHadScrap(int hadScrap) {
        this.hadScrap = hadScrap;
    }

    public void setPriceScrap(int priceScrap) {
        this.priceScrap = priceScrap;
    }

    public void setWearType(int wearType) {
        this.wearType = wearType;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    /** The figure's name, as the parsers fill it. */
    public String getTitle() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** A draw result's type label, shown beside its type icon. */
    public String getPrefix() {
        return typeName;
    }

    /** A draw result's text. */
    public String getSubName() {
        return intro;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }


    public void setOwnState(int ownState) {
        this.ownState = ownState;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    public String getPieceCost() {
        return pieceCost;
    }

    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }

    public void setPieceCost(String pieceCost) {
        this.pieceCost = pieceCost;
    }

    /**
     * Returns the same field as getTitle, so both always agree.
     */
    public String getName() {
        return name;
    }

    /**
     * Same field as getSubName.
     */
    public String getIntro() {
        return intro;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }
}
