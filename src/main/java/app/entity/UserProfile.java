package app.entity;

public class UserProfile {
    public String displayId;
    public String headDress;
    public int headDressType;
    public String familyName;
    public String albumList;
    public String shareUrl;
    public String weight;
    public int vipFlag;
    public String vipText;
    public String backImgUrl;
    public String vipIconUrl;
    public String vipLinkUrl;
    public String honour;
    public int relationType;
    public String relations;
    private String userId;
    private String nickName;
    private String headUrl;
    private String signature;
    private String kgId;
    private String birthday;
    private String city;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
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
}
