package model;

import java.util.ArrayList;

public class GiftInfo {
    public int hotIndex;
    public int vipIndex;
    public int luxuryIndex;
    public String sortOrder;
    public String soundUrl;
    public int soundVersion;
    public int effectWidth;
    public int effectHeight;
    public int effectDuration;
    public String badgeUrl;
    public int svgaWidth;
    public int svgaHeight;
    public int scaleMode;
    private String giftId;
    private int hotType;
    private int giftType;
    private boolean luxury;
    private String name;
    private String icon;
    private int price;
    private String unit;
    private int category;
    private String animUrl;
    private String desc;
    private String tag;
    private int levelLimit;
    private int vipLimit;
    private String cornerUrl;
    private int comboCount;
    private int showType;
    public int giftBuyType;
    private String effectUrl;
    private int packCount;
    private String packName;
    private int packPrice;
    private int packOriginPrice;
    private String packIcon;
    private ArrayList<GiftClassInfo> classes;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setHotType(int hotType) {
        this.hotType = hotType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setLuxury(boolean luxury) {
        this.luxury = luxury;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLevelLimit(int levelLimit) {
        this.levelLimit = levelLimit;
    }

    public void setVipLimit(int vipLimit) {
        this.vipLimit = vipLimit;
    }

    public void setCornerUrl(String cornerUrl) {
        this.cornerUrl = cornerUrl;
    }

    public void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getGiftId() {
        return giftId;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setEffectUrl(String effectUrl) {
        this.effectUrl = effectUrl;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPackPrice(int packPrice) {
        this.packPrice = packPrice;
    }

    public void setPackOriginPrice(int packOriginPrice) {
        this.packOriginPrice = packOriginPrice;
    }

    public void setPackIcon(String packIcon) {
        this.packIcon = packIcon;
    }

    public void setClasses(ArrayList<GiftClassInfo> classes) {
        this.classes = classes;
    }
}
