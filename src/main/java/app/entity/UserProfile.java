/*
 * Holds one user's profile as plain mutable fields with no logic: some are public and written
 * directly, the rest private behind setters. Getters exist only for the id, nickname, head image,
 * signature, level, the four counts and the figure. No member checks or converts a value, so each
 * field holds what was last assigned, and an unset field stays null, 0 or false.
 */
package app.entity;

import app.gift2.Badge;
import app.model.CoverItem;

import java.util.ArrayList;

/**
 * No constructor is declared, so a new profile starts empty and is filled field by field; nothing
 * enforces that any field, even userId, gets set.
 */
public class UserProfile {
    /**
     * Public fields through relations have no accessors; any code holding the profile can read and
     * overwrite them.
     */
    public String displayId;
    public String headDress;
    public int headDressType;
    public String familyName;
    public String albumList;
    public String shareUrl;
    public int weight;
    public int vipFlag;
    public String vipText;
    public String backImgUrl;
    public String vipIconUrl;
    public String vipLinkUrl;
    public int honour;
    public int relationType;
    /**
     * Null, not empty, until assigned, so a reader must check before iterating.
     */
    public java.util.ArrayList<config.RelationUserItem> relations;
    /**
     * Private fields from here are assigned only by the setters below.
     */
    private String userId;
    private String nickName;
    private String headUrl;
    private String signature;
    private String kgId;
    private String birthday;
    private String city;
    /**
     * Reads false both when set false and when never set.
     */
    private boolean male;
    private int level;
    private int fansCount;
    private int followCount;
    private int recordCount;
    private int flowerCount;
    private int vipLevel;
    private String familyId;
    private String familyIcon;
    private String familyRole;
    private String giftScore;
    private boolean followed;
    private boolean blacked;
    private String albumInfo;
    private String albumCover;
    private int familyBlack;
    private String markIcon;
    private String markName;
    private String petId;
    private String petName;
    private String petImage;
    private int petLevel;
    private int petCount;
    private int markType;
    private String cover;
    /**
     * Null until setCars runs.
     */
    private ArrayList<Badge> cars;
    private boolean myFriend;
    private String medalIcon;
    private String medalName;
    private ArrayList<CoverItem> medals;
    private String figureImgUrl;
    private String dynamicImgUrl;
    private int showType;
    private int dynamicImgType;

    /**
     * Takes any string, null or empty included, without checks.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns exactly what setUserId stored, null included; there is no fallback to displayId.
     */
    public String getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * No default image address is supplied; callers get null when unset.
     */
    public String getHeadUrl() {
        return headUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setKgId(String kgId) {
        this.kgId = kgId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFamilyIcon(String familyIcon) {
        this.familyIcon = familyIcon;
    }

    public void setFamilyRole(String familyRole) {
        this.familyRole = familyRole;
    }

    public void setGiftScore(String giftScore) {
        this.giftScore = giftScore;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setFamilyBlack(int familyBlack) {
        this.familyBlack = familyBlack;
    }

    public void setMarkIcon(String markIcon) {
        this.markIcon = markIcon;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setPetId(String petId) {
        this.petId = petId;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setPetImage(String petImage) {
        this.petImage = petImage;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Stores the given list object, not a copy, so later changes the caller makes to it show here
     * too.
     */
    public void setCars(ArrayList<Badge> cars) {
        this.cars = cars;
    }

    public void setMyFriend(boolean myFriend) {
        this.myFriend = myFriend;
    }

    public void setMedalIcon(String medalIcon) {
        this.medalIcon = medalIcon;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    /**
     * Same as setCars: the caller's list is kept as is, and null is accepted.
     */
    public void setMedals(ArrayList<CoverItem> medals) {
        this.medals = medals;
    }

    public void setFigureImgUrl(String figureImgUrl) {
        this.figureImgUrl = figureImgUrl;
    }

    public void setDynamicImgUrl(String dynamicImgUrl) {
        this.dynamicImgUrl = dynamicImgUrl;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setDynamicImgType(int dynamicImgType) {
        this.dynamicImgType = dynamicImgType;
    }

    /**
     * Null until setNickName runs; no other field stands in for it.
     */
    public String getNickName() {
        return nickName;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * 0 both for a level of zero and for a profile whose level was never set; the four count
     * getters below behave the same way.
     */
    public int getLevel() {
        return level;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    /**
     * Declared after the accessors but otherwise like the other private fields: null until
     * setFigure.
     */
    private app.figure.SpaceFigureBuilder figure;

    public void setFigure(app.figure.SpaceFigureBuilder figure) {
        this.figure = figure;
    }

    /**
     * Returns the builder object itself, so layers or scenes added to it after setFigure show up
     * here.
     */
    public app.figure.SpaceFigureBuilder getFigure() {
        return figure;
    }
}
