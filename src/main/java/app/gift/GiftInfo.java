/*
 * Carries one gift of the list as mutable fields with a getter and setter for most, on top of
 * whatever its model.GiftInfo parent holds. Values are stored as given, with no checks or
 * conversions. The one computed value is getPackCount, which asks the shared GiftPackRegistry
 * instance at each call how many of this gift the user holds, so pack counts are never stored in
 * this object.
 */
package app.gift;

import app.bgmusic.GiftPackRegistry;
import giftpack.GiftOwnership;

/**
 * A gift of the room's gift list: its look, price and animation, and for honor gifts the progress towards earning it.
 */
public class GiftInfo extends model.GiftInfo {
    /**
     * Also the key getPackCount looks up in the pack registry, so changing it changes which pack
     * is counted.
     */
    private String id;
    private String name;
    private String iconUrl;
    /**
     * Stored as given; no range check, so 0 or a negative price is kept.
     */
    private int price;
    private String desc;
    /**
     * Held apart from sortIndex; each has its own accessors and neither is derived from the other.
     */
    private int sortOrder;
    private String tag;
    private String category;
    private String animUrl;
    private String previewUrl;
    private int status;
    private String decodedUrl;
    private int maxCount;
    private String label;
    /**
     * quotaCount, quotaLimit and quotaExtra are three independent ints; no method here compares or
     * combines them.
     */
    private int quotaCount;
    private int quotaLimit;
    private int quotaExtra;
    private int sortIndex;
    private int level;
    private String badge;
    private int vipLevel;
    private int special;
    private int giftType;
    private String dataUrl;
    private String detailTemplate;
    /**
     * Separate from getPackCount: this value is only what setCount stored, while the pack count is
     * fetched from the registry.
     */
    private int count;
    private int progress;
    /**
     * Public fields from here down to zipUrl are read and written directly, with no accessors.
     */
    public String svgaUrl;
    public int svgaFlag;
    public int rawFlag1;
    public int rawFlag2;
    public int rawFlag3;
    public String zipUrl;
    /** Version of the gift's animation data; a newer one replaces the cached animation. */
    private int version;
    /** Honour points one of this gift adds to the room. */
    public int integral;
    /** How many the user gave last time, as the send's number text. */
    public String num = "1";
    /** Listed from the user's gift packs rather than the shop. */
    public boolean packGift;
    /** Among the gifts the user gives often (the common tab). */
    public boolean commonGift;

    public String getId() {
        return id;
    }

    /**
     * Any string is kept, null included; getPackCount then passes that null on to the registry.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    /**
     * Kept apart from svgaUrl and zipUrl; setting one leaves the others as they were.
     */
    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; there is no list of allowed status values here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getDecodedUrl() {
        return decodedUrl;
    }

    /**
     * Stored apart from the other addresses; nothing here derives it from them.
     */
    public void setDecodedUrl(String decodedUrl) {
        this.decodedUrl = decodedUrl;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getQuotaCount() {
        return quotaCount;
    }

    public void setQuotaCount(int quotaCount) {
        this.quotaCount = quotaCount;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public void setQuotaLimit(int quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public int getQuotaExtra() {
        return quotaExtra;
    }

    public void setQuotaExtra(int quotaExtra) {
        this.quotaExtra = quotaExtra;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDetailTemplate() {
        return detailTemplate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getProgress() {
        return progress;
    }

    /** The description shown for the gift. */
    public String getDescription() {
        // Reads the same desc field as getDesc, so setDesc changes both.
        return desc;
    }

    /** How many of this gift the user holds in gift packs, 0 when none. */
    public int getPackCount() {
        // Looked up again on every call with the current id; nothing is cached.
        GiftOwnership pack = GiftPackRegistry.Companion.getInstance().findPack(id);
        // No matching pack reads as 0, the same as a pack holding none: a pack of 3 gives 3, no
        // pack gives 0.
        return pack != null ? pack.getCount() : 0;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Kept as given; this class does no version comparison itself.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
