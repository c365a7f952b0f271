/*
 * Holds the signed-in user's "me" page data as a plain Serializable bean with no checks. A reply
 * parser writes it through the public fields and the setters, and the page reads it back through
 * the getters. Only a few members have logic: the level is kept as text whether it is set from
 * text or from a number, two setters write the nickname, and getOrderList converts the stored
 * order items on every call. Nothing is synchronized, so an instance should be filled before
 * another thread reads it.
 */
package config;

import java.io.Serializable;
import java.util.ArrayList;

import bean.OrderItem;

/**
 * The signed-in user's own page (GetMeInfo, LiveApiClient.parseMeInfo): profile, coins and VIP,
 * the service links of the page (keys aa..ae, aj, cv, fj, ag), orders, relations and the family.
 */
public class MeInfo implements Serializable {
    /**
     * Public fields are written and read directly, with no accessors. Any of them stays null, 0 or
     * false when the reply does not set it.
     */
    public String process;
    public String headDress;
    public int headDressType;
    public String vipStoreUrl;
    public String agUrl;
    public int ahValue;
    public int redirectType;
    public String redirectCmd;
    /**
     * Starts as an empty list rather than null, so readers can iterate it before any reply is
     * parsed. The reference is public, though, and can still be replaced, including with null.
     */
    public ArrayList<RelationUserItem> relations = new ArrayList<>();
    public String familyName;
    // The reward banner (percent text, label, size) and the page's tips and "mev" entry.
    public String rewardPercent;
    public String rewardLabel;
    public float rewardWidth;
    public float rewardHeight;
    public String tips;
    public String mevTitle;
    public String mev;
    public String mevUrl;

    /**
     * These values are reached only through accessors. Several getter names differ from their
     * field (getNickname, isSelf, getVipLevel, getFamilyId), so trace a value by its field name
     * rather than its getter name.
     */
    private String userId;
    private String nickName;
    private String avatarUrl;
    private String city;
    private String signature;
    private String level;
    private int coinCount;
    private boolean vip;
    private long expireTime;
    private long lastTime;
    private String rankText;
    private boolean selfFlag;
    private String aa;
    private String ab;
    private String ac;
    private String ad;
    private String ae;
    private ArrayList<OrderItem> orderItems;
    private String task;
    private String ajUrl;
    private String cvUrl;
    private String fjUrl;
    private String familyAvatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads nickName. Both setNickName and setNickname write that field, so whichever runs last
     * wins.
     */
    public String getNickname() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /** The level as GetMeInfo's parser reads it, a number. */
    public void setLevel(int level) {
        // Stored as decimal text, so getLevel returns the same kind of value whichever setter ran;
        // for example, setLevel(12) makes getLevel return "12".
        this.level = String.valueOf(level);
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getRankText() {
        return rankText;
    }

    public void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public boolean isSelf() {
        return selfFlag;
    }

    public void setSelfFlag(boolean selfFlag) {
        this.selfFlag = selfFlag;
    }

    /**
     * The aa, ab, ac and ae members are plain get/set pairs for the reply keys of the same names.
     */
    public void setAa(String aa) {
        this.aa = aa;
    }

    public String getAa() {
        return aa;
    }

    public void setAb(String ab) {
        this.ab = ab;
    }

    public String getAb() {
        return ab;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getAc() {
        return ac;
    }

    /**
     * ad has no getter of its own; getVipLevel and getFamilyId both return it, so setting it
     * changes what both of them return.
     */
    public void setAd(String ad) {
        this.ad = ad;
    }

    /** The "ad" field, which the parser keeps as the clipboard check's value. */
    public String getVipLevel() {
        return ad;
    }

    public void setAe(String ae) {
        this.ae = ae;
    }

    public String getAe() {
        return ae;
    }

    /**
     * The "me" page's item list as that page reads it: each GetMeInfo "af" entry's url is the
     * command it runs, its type the version, its icon and its name the title.
     */
    public ArrayList<k7.OrderItem> getOrderList() {
        // Returns null, not an empty list, when setOrderItems was never called or was given null,
        // so callers must tell "no list" apart from an empty one.
        if (orderItems == null) {
            return null;
        }
        // Builds a fresh list of new entries on every call. Changes to the returned list do not
        // reach orderItems, and later setOrderItems calls do not change lists already handed out.
        ArrayList<k7.OrderItem> list = new ArrayList<>();
        // Keeps the reply's order, one entry per item. A null element in orderItems would throw a
        // NullPointerException when item.url is read.
        for (OrderItem item : orderItems) {
            k7.OrderItem entry = new k7.OrderItem();
            entry.cmd = item.url;
            entry.version = item.type;
            entry.iconUrl = item.icon;
            entry.title = item.name;
            list.add(entry);
        }
        return list;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in the
     * next getOrderList call.
     */
    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getAjUrl() {
        return ajUrl;
    }

    public void setAjUrl(String ajUrl) {
        this.ajUrl = ajUrl;
    }

    public String getCvUrl() {
        return cvUrl;
    }

    public void setCvUrl(String cvUrl) {
        this.cvUrl = cvUrl;
    }

    public String getFjUrl() {
        return fjUrl;
    }

    public void setFjUrl(String fjUrl) {
        this.fjUrl = fjUrl;
    }

    /** The user's family id, which the reply also carries under "ad". */
    public String getFamilyId() {
        return ad;
    }

    public String getFamilyAvatar() {
        return familyAvatar;
    }

    public void setFamilyAvatar(String familyAvatar) {
        this.familyAvatar = familyAvatar;
    }

    // The "me" page's account, level and VIP details (MeMainFragment).
    public String headFrameUrl;
    public int headFrameType;
    public String vipUrl;
    public String vipLevelUrl;
    public String vipLevelTitle;
    public String vipLevelRank;
    public String ktvLevelName;
    public String ktvLevelIcon;
    public float ktvLevelValue;
    public String ktvRank;
    public String levelProgressText;
    public int welfareDiamond;
    public String welfareCmd;
    public int familyMemberNum;
    /** The friends shown in the page's row. */
    public ArrayList<RelationUserItem> friendList = new ArrayList<>();
    /**
     * The counters, flags and links below start at 0, false or null until they are set.
     */
    private boolean needUpgrade;
    private String levelTitle;
    private int diamondCount;
    private int goldCount;
    private int newMsgCount;
    private int noticeCount;
    /**
     * currentExp and totalExp are set independently; nothing here ties one value to the other.
     */
    private long currentExp;
    private long totalExp;
    private String levelTip;
    private int vipStatus;
    private String taskUrl;
    private String chatSwitch;
    private String rewardUrl;
    private String carUrl;
    private String auctionUrl;
    private boolean hasFriendRequest;
    private int taskCount;

    public String getLevelTitle() {
        return levelTitle;
    }

    public void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public long getCurrentExp() {
        return currentExp;
    }

    public void setCurrentExp(long currentExp) {
        this.currentExp = currentExp;
    }

    public long getTotalExp() {
        return totalExp;
    }

    public void setTotalExp(long totalExp) {
        this.totalExp = totalExp;
    }

    public String getLevelTip() {
        return levelTip;
    }

    public void setLevelTip(String levelTip) {
        this.levelTip = levelTip;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public String getChatSwitch() {
        return chatSwitch;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public void setHasFriendRequest(boolean hasFriendRequest) {
        this.hasFriendRequest = hasFriendRequest;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    /**
     * Writes the same field as setNickName; the two methods differ only in the spelling of their
     * names.
     */
    public void setNickname(String nickname) {
        this.nickName = nickname;
    }
    /**
     * This field belongs to the same serialized state as the fields above it; it has no setter
     * here and starts as null.
     */
    private String shopUrl;

    public String getShopUrl() {
        return shopUrl;
    }
}
