package bean;

public class LiveRoomInfo {
    public String roomId;
    public int hotCount;
    public String roomName;
    public String roomImageUrl;
    public int roomType;
    public String lastMic;
    public String entryChatLimit;
    public int gender;
    public String popularize;
    public boolean hasMusic;
    public String success;
    public String error;
    public String ownerId;
    public long adWaitTime;
    public String seatUsers;
    public int backgroundType;
    public String announcement;
    public String userData;
    public String privateRoom;
    public String welcomeText;
    public String micLocked;
    public String defaultLine;
    public String muted;
    public String maxUsers;
    public int userCount;
    public int visitorCount;
    public String shareText;
    public String shareTip;
    public int rank;
    public boolean publicRoom;
    public String roomTag;
    public String myFavorite;
    public String ownerName;
    public String ownerAvatar;
    public int levelImage;
    public int roomLevel;
    public String levelName;
    public String curRoomExp;
    public String nextRoomExp;
    public String levelIcon;
    public int vipLevel;
    public int roomKind;
    public int micCount;
    public int micMode;
    public String backgroundUrl;
    public String backgroundThumb;
    public String themeColor;
    public String roomDesc;
    public String extra;
    public boolean keepAlive;
    public String allowGift;
    public String allowChat;
    public String menuItems;
    public String car;
    public int carVersion;
    public int carType;
    public String userCarId;
    public String enterHint;
    public String chatSelfOnly;
    public String micLayout;
    public String nameRegex;
    public String lines;
    public String chartImgUrl;
    public String chartImgList;
    public String showAudio;
    public long serverTime;
    public String giftShield;
    public String giftOption;
    public int giftMode;
    public String giftIds;
    public String uploadHonourUser;
    public String honorMoment;
    public String headDress;
    public String headDressUrl;
    public int headDressType;
    public String connectUrl;
    public String connected;
    public String maxSingClientTimeout;
    public String youtubeSingAlert;
    public String ytSing;
    public String effectFileUrl;
    public int effectFileVersion;
    public String detailLoaded;
    public String liveRoom;
    public String hostMic;
    public int outMode;
    public String bangTitle;
    public String giftPackTitle;
    public int tipDiamond;
    public String maxPayTripStr;
    public String luckyStar;
    public String fy;
    public String fyMessage;
    public String showRule;
    public int ruleVersion;
    public long communityRuleTime;
    public String muteCheck;
    public int level;
    public int showActivityVersion;
    public int userLevel;
    public long kStartBufTime;
    public long addSongOutTime;
    public String fwl;
    public String fws;
    public String fwr;
    public String roomGiftAnim;
    public String roomCarAnim;
    public long heartbeatTime;
    public String leadSinger;
    public String adminPromotionAuth;
    public String coverPath;
    private String dynamicImgUrl;
    private String figureImgUrl;
    private int dynamicImgType;
    private boolean rightToLeft;
    private int userGender;

    public void setDynamicImgUrl(String dynamicImgUrl) {
        this.dynamicImgUrl = dynamicImgUrl;
    }

    public void setFigureImgUrl(String figureImgUrl) {
        this.figureImgUrl = figureImgUrl;
    }

    public void setDynamicImgType(int dynamicImgType) {
        this.dynamicImgType = dynamicImgType;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }
}
