package config;

import java.io.Serializable;
import java.util.ArrayList;

import bean.OrderItem;

/**
 * The signed-in user's own page (GetMeInfo, LiveApiClient.parseMeInfo): profile, coins and VIP,
 * the service links of the page (keys aa..ae, aj, cv, fj, ag), orders, relations and the family.
 */
public class MeInfo implements Serializable {
    public String process;
    public String headDress;
    public int headDressType;
    public String vipStoreUrl;
    public String agUrl;
    public int ahValue;
    public int redirectType;
    public String redirectCmd;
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

    private String userId;
    private String nickName;
    private String avatarUrl;
    private String city;
    private String signature;
    private int level;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public ArrayList<OrderItem> getOrderList() {
        return orderItems;
    }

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
}
