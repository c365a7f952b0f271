package app.gift2;

import record.SingTimer;
import java.util.ArrayList;

/**
 * A live room as the room APIs describe it: its owner, family, settings and state.
 */
public class RoomInfo implements java.io.Serializable {
    /** Sing and vocal counts of this room visit; kept out of the serialized form. */
    public transient app.analytics.AnalyticsTracker analytics = new app.analytics.AnalyticsTracker();

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        analytics = new app.analytics.AnalyticsTracker();
    }
    public boolean admin;
    public boolean auction;
    public int auctionMode;
    public int authType;
    public String avatar;
    /** Car entrance animations: nonzero shows them. */
    public int carAnimState;
    public String bgFrontUrl;
    public ArrayList<ChatBgItem> bgList;
    public String chorusInfo;
    public String createUserId;
    public double curRoomExp;
    public int curRoomLevel;
    public int delaySeconds;
    public long durationSeconds;
    public boolean enabled;
    /** Private chat text goes through the word filter, and what it changes is what is sent. */
    public boolean filterEnabled;
    /** Private chat text is checked by the word filter and the result reported. */
    public boolean filterRequired;
    public String familyAvatar;
    public String familyId;
    public String familyName;
    public String familyNotice;
    /** Gift animations: nonzero shows them. */
    public int giftAnimState;
    public String headUrl;
    public boolean honourEnabled;
    public boolean honourSwitch;
    public boolean hostMic;
    public int iconType;
    public String iconUrl;
    public String intro;
    public int level;
    public String linkMicInfo;
    public String linkResult;
    public ArrayList<UserInfo> managers;
    public boolean masterPushEnabled;
    public ArrayList<MenuItem> menuItems;
    public String musicUrl;
    public String name;
    public double nextRoomExp;
    public String nickName;
    public String ownerId;
    public String password;
    public boolean passwordEnabled;
    public String pickedHeadPath;
    public String post;
    public boolean publicGuideAuth;
    public int queueMode;
    public int role;
    public String roomCode;
    public String roomId;
    public String roomName;
    public int roomStatus;
    public int status;
    public int roomType;
    public String serverLink;
    public boolean serverSetEnabled;
    public int serverSetIndex;
    public boolean serverSetVisible;
    public int serverType;
    public String shareContent;
    public String shareTitle;
    public boolean showSecondRow;
    public int singTimeoutSec;
    public boolean started;
    public int state;
    public boolean supportYoutube;
    public String userId;
    public boolean youtubeEnabled;

    public int adRefreshSeconds;

    public String agreementId;

    /** Seconds the live agreement stays open before it can be accepted. */
    public int agreementUrl;

    public String altName;

    public Badge badge;

    public int bgType;

    public String bgUrl;

    public boolean blockFilter;

    /** Not Serializable; stays with the room object in this process. */
    public transient model.CarInfo car;

    public String carMessageTemplate;

    public int challengeTime;

    public int code;

    public boolean collected;

    public String coverUrl;

    public String dkText;

    public String drivingCarId;

    public VoiceEffect effect;

    public int emojiEnabled;

    /** End of the online reward period, in seconds. */
    public long endTime;

    public int entryType;

    public String errorMessage;

    public String fee;

    public int feeType;

    public int giftAnimCount;

    public int giftAnimIndex;

    public boolean isAuction;

    public boolean isPrivateRoom;

    public boolean isVipRoom;

    public String keyword;

    public int layoutType;

    public long levelMax;

    public long levelMin;

    public boolean linkMode;

    public int lockFlag;

    public boolean maskFilter;

    public String maxSeats;

    public String menuConfig;

    public String menuOptions;

    public int menuState;

    public String message;

    /** Whether the room wants the lyrics uploaded with a queued song. */
    public boolean mode;

    public boolean needsConfirm;

    public boolean needsPay;

    /** nickName as the chat lines read it. */
    public String nickname;

    public String notice;

    /** Not Serializable; stays with the room object in this process. */
    public transient Badge ownerBadge;

    public String ownerCharm;

    public String ownerInfo;

    public int ownerLevel;

    public String ownerName;

    public int ownerRank;

    public String ownerSignature;

    public String ownerWealth;

    /** 1 when the online reward runs in this room. */
    public int rewardEnabled;

    public String rewardUrl;

    public int roomMode;

    public String roomTitle;

    public String selfLiveUrl;

    public int serverRegion;

    public boolean showElapsed;

    public SingTimer singTimer;

    /** Start of the online reward period, in seconds. */
    public long startTime;

    public boolean success;

    public String tag;

    public int type;

    public String updateMessage;

    public int userLevel;

    public int versionCode;

    public String versionName;

    /** The room's vocal meter, fed with the mic levels of the song being sung. */
    public transient app.analytics.AnalyticsTracker volumeMeter;

    public int voteMode;

    public int voteThreshold;

    public String welcome;

    public String welcomeTip;

    // Filled from the room detail of the live page (LiveRoomMapper.toRoomDetail).
    public String roomIcon;
    public String announcement;
    public String displayRoomName;
    public String displayRoomIcon;
    public String creatorUserId;
    public String creatorUserName;
    public String shareTip;
    public String shareRoomContent;
    public String roomPassword;
    public String userName;
    public String loginUserId;
    public String giftMsg;
    public String msgRightCodeTrip;
    public String youtubeSingAlert;
    public String effectFileUrl;
    public int familyIdentity;
    public int addSongAuth;
    /** A song longer than this (seconds) cannot be ordered. */
    public int addSongLen;
    public int giftAnimSwitch;
    public int carAnimSwitch;
    public int uploadHonourUser;
    public int msgRightCode;
    public int effectFileVersion;
    public int disableState;
    public int ktvSingTimeout;
    public boolean isYtSingEnabled;
    public boolean isMEnabled;
    public boolean isSetServer;
    public boolean isLockOne;
    public boolean isHonor;
    public boolean isHostMicEnabled;
    public boolean isUtlOne;
    public boolean canSupportChorus;
    public boolean superPublicGuidePlay;
    public boolean masterOpenPush;
    public boolean isFwlEnabled;
    public boolean isFwsEnabled;
    public boolean isFwrEnabled;
    /** The room id of the streaming engine. */
    public long liveId;
    /** The room's stream hosts. */
    public ArrayList<roomdata.KlineItem> klineItems;

    // Shown by the room list rows (app.live.adapter2.RoomListAdapter).
    public boolean hasPromotion;
    public boolean isFee;
    /** 1 for a fee in gold, any other value for diamonds. */
    public int coinType;
    public int coinAmount;
    public boolean isSecret;
    public String roomPic;
    public int onlineCount;

    // Read by the room's bottom gift panel (app.live.gift2.LiveRoomBottomGiftView).
    /** Title of the gift pack tab. */
    public String giftPackTitle;
    public double honorLevel;
    /** Grows locally after an honor gift is sent. */
    public double honorPoints;
    /** Compared before and after a send to see whether the honor state changed. */
    public int honorState;

    // Read by LiveManager.
    public boolean isSupportYT;
    public ArrayList<UserInfo> adminList;
    public ArrayList<UserInfo> admins;
    public String myNickName;
    public int myLevel;
    /** The room's sing figure (the animated singer shown with a song). */
    public String figureUrl;
    public int figureId;
    public String figureConfig;
    public boolean figureFemale;
    public boolean soloOnly;
    public boolean voteCheckEnabled;
    public int voteDelaySeconds;
    public boolean active;
    /** 0 when the key cannot be changed. */
    public int pitchEnabled;
    public boolean videoEnabled;
    public long ttlHours;
    // The signed-in user's own card in the room.
    public int vipLevel;
    public int gender;
    public int wealthLevel;
    public int charmLevel;
    public int nobleLevel;
    public String signature;
    public String avatarUrl;
    public String liveTicket;
    public boolean hasPriority;
    public boolean skipSelfFilter;
    public int challengeType;
    public String challengeTarget;
    public int challengeGoal;
    public int challengeCount;
    public String addSongTips;
    public int songMode;
    public boolean speakerOnline;
    public boolean privateRoom;
    public boolean singing;
    public int roomState;
    public int minPosition;
    public String anchorName;
    public String anchorId;
    public int liveKlv;
    /** The room's voice recorder, stopped when the mic opens. */
    public transient app.chat.VoiceRecorder recordHelper;
    /** The room's background music, null when none. */
    public RoomBgm bgm;

    public boolean hasFigure() {
        return figureUrl != null && figureUrl.length() > 0;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public int getFigureId() {
        return figureId;
    }

    public String getFigureConfig() {
        return figureConfig;
    }

    public boolean isFigureFemale() {
        return figureFemale;
    }

    public Badge getBadge() {
        return badge;
    }

    public String getLiveTicket() {
        return liveTicket;
    }
}
