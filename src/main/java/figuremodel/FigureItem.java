/*
 * Describes one figure item: its id and ownership, piece count and cost, preview data, images,
 * texts, scrap values, type and wear state, and when it was put on and comes off. Each field is
 * filled by its own setter with no checks. The two times come in one call and are always set
 * together. Only part of the fields can be read back here, through getters.
 */
package figuremodel;

public class FigureItem {
    /**
     * Both times are kept as the strings given, unparsed; they stay null until setExtraInfo runs.
     */
    private String puttingOnTime;
    private String putOffTime;
    private int id;
    private int ownState;
    /**
     * pieceCount is an int but pieceCost a String, so the cost is kept as text exactly as set and
     * is never computed from the count.
     */
    private int pieceCount;
    private String pieceCost;
    private int previewType;
    private String resourceUrl;
    private String title;
    private int previewInfo;
    private int dynamicImgType;
    private String imageUrl;
    private String dynamicImgUrl;
    private String name;
    private int showType;
    private String bigImgUrl;
    private String smallImgUrl;
    private String intro;
    /**
     * hadScrap and priceScrap are kept apart from pieceCount and pieceCost; setting one pair
     * leaves the other unchanged.
     */
    private int hadScrap;
    private int type;
    private int priceScrap;
    /**
     * wearType, putOnState and ownState are plain ints, stored without any range check, so any int
     * value is kept.
     */
    private int wearType;
    private int putOnState;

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

    public int getPreviewType() {
        return previewType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getPreviewInfo() {
        return previewInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPieceCost(String pieceCost) {
        this.pieceCost = pieceCost;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPreviewInfo(int previewInfo) {
        this.previewInfo = previewInfo;
    }

    public void setDynamicImgType(int dynamicImgType) {
        this.dynamicImgType = dynamicImgType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDynamicImgUrl(String dynamicImgUrl) {
        this.dynamicImgUrl = dynamicImgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setHadScrap(int hadScrap) {
        this.hadScrap = hadScrap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriceScrap(int priceScrap) {
        this.priceScrap = priceScrap;
    }

    public void setWearType(int wearType) {
        this.wearType = wearType;
    }

    public void setPutOnState(int putOnState) {
        this.putOnState = putOnState;
    }

    /** When the user put this figure on and when it comes off. */
    public void setExtraInfo(String puttingOnTime, String putOffTime) {
        // Passing null for one time clears that field, because both are always overwritten
        // together.
        this.puttingOnTime = puttingOnTime;
        this.putOffTime = putOffTime;
    }

    public String getPuttingOnTime() {
        return puttingOnTime;
    }

    public String getPutOffTime() {
        return putOffTime;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
