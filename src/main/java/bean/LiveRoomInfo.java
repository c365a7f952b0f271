/*
 * Holds the details of one live room and of the entering user as plain fields, mostly public and
 * set and read directly with no checks or copying. Every field starts at Java's default (null, 0
 * or false) until something assigns it, so lists and strings may be null when read. A few private
 * fields are reached only through setters, the figure builder has a getter and a setter, and
 * charm() reads the public charm field.
 */
package bean;

import roomdata.KlineItem;

import roomdata.MuteCheck;

import app.gift2.ChatBgItem;

import app.gift2.Badge;

import java.util.ArrayList;

public class LiveRoomInfo {
    public String roomId;
    public int hotCount;
    public String roomName;
    public String roomImageUrl;
    public int roomType;
    public boolean lastMic;
    public boolean entryChatLimit;
    /**
     * Separate from the private userGender, which only setUserGender changes, so the two values
     * can differ.
     */
    public int gender;
    public int popularize;
    public boolean hasMusic;
    public boolean success;
    public String error;
    public String ownerId;
    public long adWaitTime;
    /**
     * Holds app.gift2.UserInfo entries; the list object assigned is the one kept.
     */
    public ArrayList<app.gift2.UserInfo> managers;
    public int backgroundType;
    public String announcement;
    public String userData;
    /**
     * privateRoom and publicRoom are independent booleans; nothing here keeps one the opposite of
     * the other.
     */
    public boolean privateRoom;
    public String welcomeText;
    public boolean micLocked;
    public String defaultLine;
    public boolean muted;
    public int maxUsers;
    public int userCount;
    public int visitorCount;
    public String shareText;
    public String shareTip;
    public int rank;
    public boolean publicRoom;
    public String roomTag;
    public boolean myFavorite;
    public String ownerName;
    public String ownerAvatar;
    public String levelImage;
    public int roomLevel;
    public String levelName;
    public long curRoomExp;
    public long nextRoomExp;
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
    public boolean allowGift;
    public boolean allowChat;
    public ArrayList<RoomMenuItem> menuItems;
    /**
     * Typed as Badge; carVersion, carType and userCarId next to it are their own fields and are
     * not taken from this object.
     */
    public Badge car;
    public int carVersion;
    public int carType;
    public String userCarId;
    public String enterHint;
    public boolean chatSelfOnly;
    public int micLayout;
    public String nameRegex;
    public ArrayList<KlineItem> lines;
    public String chartImgUrl;
    public ArrayList<ChatBgItem> chartImgList;
    public int showAudio;
    public long serverTime;
    public int giftShield;
    public int giftOption;
    public int giftMode;
    public String giftIds;
    public int uploadHonourUser;
    public int honorMoment;
    public String headDress;
    public String headDressUrl;
    public int headDressType;
    public String connectUrl;
    public boolean connected;
    public int maxSingClientTimeout;
    public String youtubeSingAlert;
    public boolean ytSing;
    public String effectFileUrl;
    public int effectFileVersion;
    public boolean detailLoaded;
    public boolean liveRoom;
    public boolean hostMic;
    public int outMode;
    public String bangTitle;
    public String giftPackTitle;
    public int tipDiamond;
    public String maxPayTripStr;
    public String luckyStar;
    public int fy;
    public String fyMessage;
    public boolean showRule;
    public String ruleVersion;
    public long communityRuleTime;
    public MuteCheck muteCheck;
    public int level;
    public String showActivityVersion;
    public int userLevel;
    public long kStartBufTime;
    public long addSongOutTime;
    public boolean fwl;
    public boolean fws;
    public boolean fwr;
    public int roomGiftAnim;
    public int roomCarAnim;
    public long heartbeatTime;
    public boolean leadSinger;
    public boolean adminPromotionAuth;
    public String coverPath;
    /** The entering user as the room knows them (TestConnectionActivity enters with these). */
    public String userId;
    public int userType;
    public String country;
    public String city;
    public String birthday;
    public String avatarUrl;
    public int charm;
    /**
     * These five private fields have setters only, so their values cannot be read back through
     * this class.
     */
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

    /**
     * The only private field with both a setter and a getter; the builder passed in is stored as
     * given.
     */
    private app.figure.SpaceFigureBuilder figure;

    public void setFigure(app.figure.SpaceFigureBuilder figure) {
        this.figure = figure;
    }

    public app.figure.SpaceFigureBuilder getFigure() {
        return figure;
    }

    /**
     * Returns the same value as the public charm field, so assigning that field changes what this
     * method returns.
     */
    public int charm() {
        return charm;
    }
}
