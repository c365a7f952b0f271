/*
 * Holds one entry of the room's song queue: the song's ids, name, lyric fields and local path, the
 * user who ordered it, and the lists of users on the linked mic, in chorus or asking to join.
 * Several accessors share one field. getId, getSongId, getIid and getUserIdLong all return iid,
 * which setUserIdLong and setUpdateTime write. setSongId fills lrcKey, songKeyId and a numeric
 * songId, setSongName fills song and songName, and setSingType fills singType and songType. The
 * source lists are set whole, and refreshLmUsers and refreshChorusUsers copy them into derived
 * lists, which stay stale or null until those methods run after the sources change.
 */
package app.gift2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song in the room's queue together with its singer and the users joined to it (chorus, linked mic).
 */
public class FriendInfo implements Serializable {
    public String myLabel;
    public int queueSingType;
    public int rank;
    /**
     * A field separate from sourceSong, which getQueueSong and setQueueSong use. Setting one
     * leaves the other as it was.
     */
    public SongInfo songInfo;
    public int userLevel;
    public int user_type;

    private AuctionItem auctionItem;

    public AuctionItem getAuctionItem() {
        return auctionItem;
    }

    private String auth;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    private String chorusData;

    public String getChorusData() {
        return chorusData;
    }

    private ArrayList<String> chorusUsers;

    /**
     * Returns the stored list itself, so changes the caller makes show up here and in the next
     * refreshChorusUsers.
     */
    public ArrayList<String> getChorusUsers() {
        return chorusUsers;
    }

    private String constellation;

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    private String coverImageSmall;

    public void setCoverImageSmall(String coverImageSmall) {
        this.coverImageSmall = coverImageSmall;
    }

    private boolean deletable;

    public boolean isDeletable() {
        return deletable;
    }

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    private ArrayList<String> firstTags;

    public void setFirstTags(ArrayList<String> firstTags) {
        this.firstTags = firstTags;
    }

    private boolean follow;

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }

    private String headFrame;

    public String getHeadFrame() {
        return headFrame;
    }

    private long keyId;

    public long getKeyId() {
        return keyId;
    }

    private int ktvState;

    public int getKtvState() {
        return ktvState;
    }

    private int level;

    public int getLevel() {
        return level;
    }

    private String levelIcon;

    public String getLevelIcon() {
        return levelIcon;
    }

    private String linkMicData;

    public String getLinkMicData() {
        return linkMicData;
    }

    private ArrayList<String> linkMicUsers;

    public ArrayList<String> getLinkMicUsers() {
        return linkMicUsers;
    }

    private int linkMode;

    public int getLinkMode() {
        return linkMode;
    }

    private boolean linkOpen;

    public boolean isLinkOpen() {
        return linkOpen;
    }

    private int loadType;

    public int getLoadType() {
        return loadType;
    }

    private String lrcKey;

    public String getLrcKey() {
        return lrcKey;
    }

    private int lrcType;

    public int getLrcType() {
        return lrcType;
    }

    private String lrcUrl;

    public String getLrcUrl() {
        return lrcUrl;
    }

    private String lyricText;

    public void setLyricText(String lyricText) {
        this.lyricText = lyricText;
    }

    private boolean manager;

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    private int messageNum;

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    private int micCount;

    public int getMicCount() {
        return micCount;
    }

    private ArrayList<String> micList;

    public ArrayList<String> getMicList() {
        return micList;
    }

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    private boolean online;

    public boolean isOnline() {
        return online;
    }

    private String path;

    /** The song's music file on the device, its lyric file named after it: the downloaded song's file unless set. */
    public String getPath() {
        // Returns path when it is set. When path is null and songId is above 0, it returns
        // PathEncoder.SongPaths' file path for songId in decimal. For example, after
        // setSongId("1024") with no path, the lookup key is "1024". After setSongId("abc"), songId
        // is 0, so the result is path, which is null.
        return path != null || songId <= 0 ? path : app.util.PathEncoder.SongPaths.INSTANCE.getSongFilePath(String.valueOf(songId));
    }

    private boolean protectedUser;

    public boolean isProtectedUser() {
        return protectedUser;
    }

    private int queueType;

    public int getQueueType() {
        return queueType;
    }

    private ArrayList<String> secondTags;

    public void setSecondTags(ArrayList<String> secondTags) {
        this.secondTags = secondTags;
    }

    private String singerId;

    public String getSingerId() {
        return singerId;
    }

    private ArrayList<String> singerMicList;

    public ArrayList<String> getSingerMicList() {
        return singerMicList;
    }

    /**
     * The numeric form of the catalogue key, written only by setSongId. getSongId does not return
     * it; getPath is its only reader.
     */
    private long songId;

    /** The queue entry's id (iid), as the room finds, moves and ends songs by; the catalogue's id is songKeyId. */
    public long getSongId() {
        return iid;
    }

    private String songName;

    public String getSongName() {
        return songName;
    }

    private int songType;

    public int getSongType() {
        return songType;
    }

    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    private long timeMs;

    public long getTimeMs() {
        return timeMs;
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    private ArrayList<String> userList;

    public ArrayList<String> getUserList() {
        return userList;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    private boolean versionTooLow;

    public boolean isVersionTooLow() {
        return versionTooLow;
    }

    private int relationUserId;
    private int relationFriendId;
    private int levelType;

    public void setRelation(int userId, int friendId) {
        this.relationUserId = userId;
        this.relationFriendId = friendId;
    }

    /**
     * Sets levelType and level together. levelType has no getter here, so only level can be read
     * back, through getLevel.
     */
    public void setLevel(int levelType, int level) {
        this.levelType = levelType;
        this.level = level;
    }

    /** The user level alone; the level type stays as it was. */
    private int charmLevel;

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Drops from the second tags those that the first tags already show. */
    public void updateTags() {
        // removeAll drops every element of secondTags equal to any first tag, duplicates included,
        // and leaves firstTags unchanged. For example, first [a, b] and second [b, c, b] leave
        // second as [c]. The list passed to setSecondTags is changed in place. If either list is
        // null, nothing happens.
        if (firstTags != null && secondTags != null) secondTags.removeAll(firstTags);
    }

    public boolean isInMicList(String userId) {
        // A null micList counts as no one on the list, so the result is false instead of an
        // exception.
        return micList != null && micList.contains(userId);
    }

    public boolean isInUserList(String userId) {
        return userList != null && userList.contains(userId);
    }

    public int avatarFrameType;

    public String extraInfo;

    public int priorityCount;

    public int rankLevel;

    public int seatIndex;

    public int singType;

    public String sortOrder;

    public SongInfo sourceSong;

    public int status;

    public int svgaType;

    /**
     * Kept apart from auctionItem, which getAuctionItem returns. Setting this field leaves that
     * getter's result as it was.
     */
    private AuctionItem actorUserInfo;

    public void setActorUserInfo(AuctionItem actorUserInfo) {
        this.actorUserInfo = actorUserInfo;
    }

    private String auctionInfo;

    public String getAuctionInfo() {
        return auctionInfo;
    }

    private int auctionState;

    public int getAuctionState() {
        return auctionState;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String backgroundUrl;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    private ArrayList<String> chorusUserIds;

    public ArrayList<String> getChorusUserIds() {
        return chorusUserIds;
    }

    private int fansCount;

    public int getFansCount() {
        return fansCount;
    }

    public void setHeadFrame(String headFrame) {
        this.headFrame = headFrame;
    }

    private String headUrl;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The queue entry's id (iid), as LiveManager hands it to the engine and looks songs up by. */
    public long getId() {
        return iid;
    }

    /** The queue entry's id: the same song ordered twice has two iids. */
    private long iid;

    public long getIid() {
        return iid;
    }

    private int joinMode;

    public int getJoinMode() {
        return joinMode;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    private String levelIconKey;

    public void setLevelIconKey(String levelIconKey) {
        this.levelIconKey = levelIconKey;
    }

    private String levelName;

    public String getLevelName() {
        return levelName;
    }

    private String levelValue;

    public String getLevelValue() {
        return levelValue;
    }

    private ArrayList<String> linkMicUserIds;

    public ArrayList<String> getLinkMicUserIds() {
        return linkMicUserIds;
    }

    private ArrayList<String> lmMicUsers;

    public ArrayList<String> getLmMicUsers() {
        return lmMicUsers;
    }

    private boolean lmOpen;

    public void setLmOpen(boolean lmOpen) {
        this.lmOpen = lmOpen;
    }

    private boolean lmSwitch;

    public void setLmSwitch(boolean lmSwitch) {
        this.lmSwitch = lmSwitch;
    }

    private ArrayList<String> lmUserData;

    public ArrayList<String> getLmUserData() {
        return lmUserData;
    }

    private ArrayList<String> lmUsers;

    public ArrayList<String> getLmUsers() {
        return lmUsers;
    }

    public void setLrcType(int lrcType) {
        this.lrcType = lrcType;
    }

    private String lyrics;

    public String getLyrics() {
        return lyrics;
    }

    private String managerIds;

    public String getManagerIds() {
        return managerIds;
    }

    private int maxChorusCount;

    public void setMaxChorusCount(int maxChorusCount) {
        this.maxChorusCount = maxChorusCount;
    }

    private int maxLmCount;

    public void setMaxLmCount(int maxLmCount) {
        this.maxLmCount = maxLmCount;
    }

    private String memberIds;

    public String getMemberIds() {
        return memberIds;
    }

    private int micStatus;

    public int getMicStatus() {
        return micStatus;
    }

    public String getName() {
        return name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Separate from nickName (capital N). setNickname and setNickName write different fields,
     * which getNickname and getNickName read back respectively.
     */
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    /** The user who ordered the song (its singer): userId. */
    public String getOwnerId() {
        return userId;
    }

    public int getRank() {
        return rank;
    }

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    private String senderId;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    private int singMode;

    public int getSingMode() {
        return singMode;
    }

    public void setSingType(int singType) {
        // Writes singType and songType together, so getSongType returns the sing type until
        // setSongType or setSongSourceType overwrites it.
        this.singType = this.songType = singType;
    }

    private String song;

    public String getSong() {
        return song;
    }

    /** The catalogue's song id (songKeyId and the lyric's key), which the song's path is named by; a key that is no number (a video's) names no path. */
    public void setSongId(String songId) {
        // lrcKey and songKeyId keep the text exactly as given, while songId holds its number. For
        // example, "00123" keeps songKeyId "00123" but gives songId 123, so getPath looks up
        // "123". null, non-numeric text and values beyond the long range all throw
        // NumberFormatException and leave songId at 0.
        this.lrcKey = this.songKeyId = songId;
        try {
            this.songId = Long.parseLong(songId);
        } catch (NumberFormatException e) {
            this.songId = 0L;
        }
    }

    private String songKeyId;

    public String getSongKeyId() {
        return songKeyId;
    }

    private SongMeta songMeta;

    public SongMeta getSongMeta() {
        return songMeta;
    }

    public void setSongName(String songName) {
        // Fills both fields, so getSong and getSongName agree until one is set some other way.
        this.song = this.songName = songName;
    }

    private int songSingType;

    public void setSongSingType(int songSingType) {
        this.songSingType = songSingType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    private int state;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    private String svgaUrl;

    public String getSvgaUrl() {
        return svgaUrl;
    }

    private int type;

    public int getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The queue entry's id as LiveManager keeps it (the iid, which its song's update time is). */
    public long getUserIdLong() {
        return iid;
    }

    public void setUserIdLong(long userIdLong) {
        this.iid = userIdLong;
    }

    private ArrayList<String> userIds;

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private int vipLevel;

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }


    public FriendInfo() {
    }

    /** A queued song of the user userId, built from the room's song entry. */
    public FriendInfo(String userId, String userName, String nickName, String songName, int songSourceType,
                      int songCate, String songId, boolean inQueue, long iid, String headUrl) {
        this.userId = userId;
        this.userName = userName;
        this.nickName = nickName;
        this.song = this.songName = songName;
        // The source type is stored as songType, as setSongSourceType does, so getSongType returns
        // it.
        this.songType = songSourceType;
        this.songCate = songCate;
        // Going through setSongId keeps songKeyId, lrcKey and the numeric songId consistent with
        // what a later setSongId call would give.
        setSongId(songId);
        // One flag drives both isOnline and isDeletable.
        this.online = this.deletable = inQueue;
        this.iid = iid;
        this.headUrl = headUrl;
    }

    private int songCate;
    private long orderTime;
    private long createTime;
    private int chorusFlag;
    private ArrayList<String> reqLmUsers;
    private ArrayList<String> reqChorusUsers;
    private String rankInfo;
    private String remark;
    private String avatarFrame;
    private boolean avatarFrameShown;
    private int role;

    public int getSongCate() {
        return songCate;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setJoinMode(int joinMode) {
        this.joinMode = joinMode;
    }

    public void setChorusFlag(int chorusFlag) {
        this.chorusFlag = chorusFlag;
    }

    public int getChorusFlag() {
        return chorusFlag;
    }

    public void setLmUsers(ArrayList<String> lmUsers) {
        this.lmUsers = lmUsers;
    }

    public void setReqLmUsers(ArrayList<String> reqLmUsers) {
        this.reqLmUsers = reqLmUsers;
    }

    public ArrayList<String> getReqLmUsers() {
        return reqLmUsers;
    }

    public void setChorusUsers(ArrayList<String> chorusUsers) {
        this.chorusUsers = chorusUsers;
    }

    public void setReqChorusUsers(ArrayList<String> reqChorusUsers) {
        this.reqChorusUsers = reqChorusUsers;
    }

    public ArrayList<String> getReqChorusUsers() {
        return reqChorusUsers;
    }

    /** Rebuilds the linked-mic lists from lmUsers: those on the mic, and with them those asking to join. */
    public void refreshLmUsers() {
        // Copying decouples linkMicUserIds from lmUsers, so later edits to lmUsers appear only
        // after another refresh. lmUserData lists the linked users first, in order, then each
        // requester not already present. Because contains checks the growing list, repeated
        // requests are kept once. For example, lmUsers [a, b] and reqLmUsers [b, c, c] give
        // linkMicUserIds [a, b] and lmUserData [a, b, c]. Null sources give empty lists.
        linkMicUserIds = lmUsers != null ? new ArrayList<>(lmUsers) : new ArrayList<String>();
        lmUserData = new ArrayList<>(linkMicUserIds);
        if (reqLmUsers != null) {
            for (String id : reqLmUsers) {
                if (!lmUserData.contains(id)) {
                    lmUserData.add(id);
                }
            }
        }
    }

    /** Rebuilds chorusUserIds, the users singing this song with its owner, from chorusUsers. */
    public void refreshChorusUsers() {
        // A fresh copy each call, so getChorusUserIds stays null until this runs once and then
        // stays empty when chorusUsers is null.
        chorusUserIds = chorusUsers != null ? new ArrayList<>(chorusUsers) : new ArrayList<String>();
    }

    public boolean isRoomAdmin(String userId) {
        // managerIds is one string, not a list, so membership is decided by containsId's whole-id
        // matching.
        return userId != null && managerIds != null && containsId(managerIds, userId);
    }

    /** Whether id occurs in ids as a whole id, not as part of a longer one. */
    private static boolean containsId(String ids, String id) {
        // Tries every occurrence of id, because the first may sit inside a longer id. For example,
        // in "1234,123" the id "123" is rejected at index 0 because '4' follows it, then accepted
        // at index 5 where ',' precedes it and the text ends. Any character that is not a letter
        // or digit counts as a separator, so "12" is found in "7-12".
        for (int i = ids.indexOf(id); i >= 0; i = ids.indexOf(id, i + 1)) {
            int end = i + id.length();
            if ((i == 0 || !Character.isLetterOrDigit(ids.charAt(i - 1)))
                    && (end == ids.length() || !Character.isLetterOrDigit(ids.charAt(end)))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user is on the linked mic of this song. */
    public boolean isMicUser(String userId) {
        // Reads linkMicUserIds, which only refreshLmUsers fills. Before that call the result is
        // false for every user.
        return userId != null && linkMicUserIds != null && linkMicUserIds.contains(userId);
    }

    public void setRankInfo(String rankInfo) {
        this.rankInfo = rankInfo;
    }

    public String getRankInfo() {
        return rankInfo;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /** The singer's avatar frame image. */
    public void setAvatarFrame(String avatarFrame) {
        // Overloaded by parameter type with the boolean form below, and each writes a different
        // field. A null literal resolves to this String form, because a boolean cannot be null.
        this.avatarFrame = avatarFrame;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    /** Whether the singer's avatar frame is shown. */
    public void setAvatarFrame(boolean shown) {
        this.avatarFrameShown = shown;
    }

    public boolean isAvatarFrameShown() {
        return avatarFrameShown;
    }

    /** 0 when the song's owner sings it, otherwise the part the singer joined with. */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /** The queue entry's update time, which is its iid (the queue compares both as one). */
    public void setUpdateTime(long updateTime) {
        // Writes the same iid as setUserIdLong and the constructor. A later call replaces that
        // value, and with it the result of getId, getSongId, getIid and getUserIdLong.
        this.iid = updateTime;
    }

    /** The song's source type, held as songType (as the constructor does). */
    public void setSongSourceType(int songSourceType) {
        this.songType = songSourceType;
    }

    public void setSongLrcType(int songLrcType) {
        // Writes the same lrcType as setLrcType, so the last of the two calls wins.
        this.lrcType = songLrcType;
    }

    /** The queued song this entry stands for (sourceSong). */
    public SongInfo getQueueSong() {
        return sourceSong;
    }

    public void setQueueSong(SongInfo queueSong) {
        this.sourceSong = queueSong;
    }
}
