/*
 * Keeps one room member's profile as plain fields with getters and setters, and moves the member's
 * entry card between an object, JSON text and a copy. toJson writes a fixed set of fields under
 * fixed keys, and fromJson reads those same keys back into a fresh object, leaving every other
 * field at its default, so the two methods must be changed together. Several accessors under
 * different spellings share one field. copyOf makes a shallow clone, so lists and nested objects
 * stay shared between the original and its copy.
 */
package app.gift2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room member as the room lists and the server's user info describe it.
 */
public class UserInfo implements Cloneable, java.io.Serializable {
    public int headDressType;
    public String honorIcon;
    public String honorTitle;
    /**
     * Another member linked to this one; a copy made by copyOf points to the same partner object,
     * so a change made through either is seen by both.
     */
    public UserInfo partner;
    public int rankIndex;
    public ArrayList<Object> relations;
    /**
     * A separate field from the private userType below; toJson and fromJson carry only userType,
     * so this value never goes into the JSON.
     */
    public int user_type;

    /**
     * Read by getAvatar, and by toJson only when avatarUrl is null; fromJson never fills it, so
     * after a JSON round trip the picture survives only in avatarUrl.
     */
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The picture toJson prefers, written by setAvatarUrl, setHeadImg, fromJson and the
     * constructors that take it. For example, with avatarUrl null and avatar "a.png" the JSON gets
     * "avatarUrl":"a.png"; with both set, avatarUrl wins.
     */
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    private Badge badge;

    public Badge getBadge() {
        return badge;
    }

    private Badge car;

    public Badge getCar() {
        return car;
    }

    private String carIcon;

    public String getCarIcon() {
        return carIcon;
    }

    private String carId;

    public String getCarId() {
        return carId;
    }

    private String carImageUrl;

    public String getCarImageUrl() {
        return carImageUrl;
    }

    private Badge carInfo;

    public Badge getCarInfo() {
        return carInfo;
    }

    /**
     * setCars stores the list it is given and getCars hands back that same list, so a caller that
     * edits it edits this member's list.
     */
    private ArrayList<Badge> cars;

    public ArrayList<Badge> getCars() {
        return cars;
    }

    public void setCars(ArrayList<Badge> cars) {
        this.cars = cars;
    }

    private String city;

    public void setCity(String city) {
        this.city = city;
    }

    private String constellation;

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    private String driveImg;

    public void setDriveImg(String driveImg) {
        this.driveImg = driveImg;
    }

    /**
     * Stored as given, like cars and photos, so the caller's list and this field are one list.
     */
    private ArrayList<UserInfo> driveList;

    public void setDriveList(ArrayList<UserInfo> driveList) {
        this.driveList = driveList;
    }

    private String familyId;

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    private String familyRole;

    public void setFamilyRole(String familyRole) {
        this.familyRole = familyRole;
    }

    private int fansCount;

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    private String figureBackground;

    public void setFigureBackground(String figureBackground) {
        this.figureBackground = figureBackground;
    }

    private String figureForeground;

    public void setFigureForeground(String figureForeground) {
        this.figureForeground = figureForeground;
    }

    private int figureHeight;

    public void setFigureHeight(int figureHeight) {
        this.figureHeight = figureHeight;
    }

    private String figureImgUrl;

    public void setFigureImgUrl(String figureImgUrl) {
        this.figureImgUrl = figureImgUrl;
    }

    private int figureWidth;

    public void setFigureWidth(int figureWidth) {
        this.figureWidth = figureWidth;
    }

    private boolean followed;

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    private boolean hasMore;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private String headDress;

    public void setHeadDress(String headDress) {
        this.headDress = headDress;
    }

    private String headFrame;

    public String getHeadFrame() {
        return headFrame;
    }

    /** The user's head picture, which the screens show as the avatar. */
    public void setHeadImg(String headImg) {
        // Writes avatarUrl, not headUrl, so getHeadUrl does not see this value while toJson sends
        // it as "avatarUrl".
        this.avatarUrl = headImg;
    }

    /**
     * Separate from avatarUrl and never sent by toJson; only setHeadUrl and the signed-in-user
     * constructor write it.
     */
    private String headUrl;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    private String image;

    public void setImage(String image) {
        this.image = image;
    }

    private String kgId;

    public void setKgId(String kgId) {
        this.kgId = kgId;
    }

    private String lastLogin;

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * The level toJson sends and fromJson reads; levelId, userLevel, levelValue and klv are other
     * fields and are not kept in step with it.
     */
    private int level;

    public int getLevel() {
        return level;
    }

    private String levelIcon;

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    private int levelId;

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    private String levelImg;

    public void setLevelImg(String levelImg) {
        this.levelImg = levelImg;
    }

    private String levelName;

    public String getLevelName() {
        return levelName;
    }

    private String location;

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Backs getNickName and getNickname, and is written by both setNickName and setNickname, so
     * either spelling reads and writes this one value.
     */
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public String getNickname() {
        return nickName;
    }

    private boolean onSeat;

    public boolean isOnSeat() {
        return onSeat;
    }

    /**
     * There is no setter, so only the constructors that take online set it; an object built by
     * fromJson or the no-argument constructor reads false.
     */
    private boolean online;

    public boolean isOnline() {
        return online;
    }

    private ArrayList<String> photos;

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    private String roleName;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    private String titleId;

    public String getTitleId() {
        return titleId;
    }

    private String userCarId;

    public void setUserCarId(String userCarId) {
        this.userCarId = userCarId;
    }

    /**
     * Written by setUserId, setUid, fromJson and most constructors; it is the "userId" key of
     * toJson.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String vipImg;

    public void setVipImg(String vipImg) {
        this.vipImg = vipImg;
    }

    /**
     * These private fields have no setters of their own; songPath, userType, country and birthday
     * leave the object only through toJson, while charm and vipLevel also have getters.
     */
    private String songPath;
    private int userType;
    private int vipLevel;
    private String country;
    private String birthday;
    private int charm;
    private int gender;
    /**
     * The raw text last passed to setGender(String), kept beside the parsed number; nothing here
     * reads it back and fromJson leaves it null.
     */
    private String genderText;

    public int roleType;
    public int roleId;
    public int infoVersion;
    private String roleTitle;
    private String badgeTitle;
    private String badgeImage;
    private String levelIconKey;

    /**
     * Writes the same userId field as setUserId.
     */
    public void setUid(String uid) {
        this.userId = uid;
    }

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }

    public String getRoleTitle() {
        return roleTitle;
    }

    public void setRoleTitle(String roleTitle) {
        this.roleTitle = roleTitle;
    }

    public String getBadgeTitle() {
        return badgeTitle;
    }

    public void setBadgeTitle(String badgeTitle) {
        this.badgeTitle = badgeTitle;
    }

    public String getBadgeImage() {
        return badgeImage;
    }

    public void setBadgeImage(String badgeImage) {
        this.badgeImage = badgeImage;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public String getLevelIconKey() {
        return levelIconKey;
    }

    public void setLevelIconKey(String levelIconKey) {
        this.levelIconKey = levelIconKey;
    }

    /**
     * Leaves every field at its default; fromJson starts from this and fills only the keys it
     * reads.
     */
    public UserInfo() {
    }

    /** A user known only by id, such as a queued singer not yet loaded; online tells whether in the room. */
    public UserInfo(String userId, boolean online) {
        // Every other field stays at its default, so nickName, level and avatarUrl are null or 0
        // until filled.
        this.userId = userId;
        this.online = online;
    }

    /** A user shown by a given name and level, e.g. the placeholder for one who has left the room. */
    public UserInfo(String userId, String nickName, String userName, int level, String avatarUrl, boolean online) {
        // Sets avatarUrl, not avatar; level here is the same field toJson sends as "level".
        this.userId = userId;
        this.nickName = nickName;
        this.userName = userName;
        this.level = level;
        this.avatarUrl = avatarUrl;
        this.online = online;
    }

    /** The card a user enters a room with (what toJson sends): names, pictures, place and car. */
    public UserInfo(String userId, String nickName, String userName, String headFrame, String levelIcon,
                    String avatarUrl, String country, String city, String carId, String birthday) {
        // All ten values are among those toJson sends; songPath, userType, vipLevel, charm and
        // gender stay 0 or null and go out as such.
        this.userId = userId;
        this.nickName = nickName;
        this.userName = userName;
        this.headFrame = headFrame;
        this.levelIcon = levelIcon;
        this.avatarUrl = avatarUrl;
        this.country = country;
        this.city = city;
        this.carId = carId;
        this.birthday = birthday;
    }

    /** The signed-in user as the room shows them: names, levels, badge and signature. */
    public UserInfo(String nickName, String userName, int vipLevel, String headUrl, int gender, int wealth,
                    int charmLevel, int nobleLevel, Badge badge, String signature) {
        // No userId is set here, so toJson of such an object has none. wealth, charmLevel and
        // nobleLevel go into the public fields, while vipLevel and gender go into the private ones
        // toJson sends.
        this.nickName = nickName;
        this.userName = userName;
        this.vipLevel = vipLevel;
        this.headUrl = headUrl;
        this.gender = gender;
        this.wealth = wealth;
        this.charmLevel = charmLevel;
        this.nobleLevel = nobleLevel;
        this.badge = badge;
        this.signature = signature;
    }

    public UserInfo(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public UserInfo(String userId, String songPath, int userType, int level, int vipLevel, String country,
                    String city, String birthday, int charm, String avatarUrl) {
        // Sets the numeric and place fields of the entry card, but nickName and userName stay
        // null.
        this.userId = userId;
        this.songPath = songPath;
        this.userType = userType;
        this.level = level;
        this.vipLevel = vipLevel;
        this.country = country;
        this.city = city;
        this.birthday = birthday;
        this.charm = charm;
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Keeps the raw text and tries to read a number from it: "2" gives gender 2, while "female",
     * null or " 1" (parseInt does not trim spaces) all end in the catch and give 0.
     */
    public void setGender(String gender) {
        this.genderText = gender;
        try {
            this.gender = Integer.parseInt(gender);
        } catch (NumberFormatException | NullPointerException e) {
            // 0 makes an unreadable value look the same as a gender never set.
            this.gender = 0;
        }
    }

    public int getGender() {
        return gender;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /** The JSON that goes with the user into a room. */
    public static JSONObject toJson(UserInfo info) {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null fields are left out of
            // the text rather than written as JSON null; fromJson reads a missing key back as null
            // or 0.
            json.put("userId", info.userId);
            json.put("nickName", info.nickName);
            json.put("userName", info.userName);
            // Falls back to the avatar field only when avatarUrl is null, so the receiver always
            // finds one picture under a single key.
            json.put("avatarUrl", info.avatarUrl != null ? info.avatarUrl : info.avatar);
            json.put("songPath", info.songPath);
            json.put("userType", info.userType);
            json.put("level", info.level);
            json.put("vipLevel", info.vipLevel);
            json.put("country", info.country);
            json.put("city", info.city);
            json.put("birthday", info.birthday);
            json.put("charm", info.charm);
            json.put("gender", info.gender);
            json.put("headFrame", info.headFrame);
            json.put("levelIcon", info.levelIcon);
            json.put("carId", info.carId);
            // remark travels under the key "version"; fromJson reads it from the same key, so both
            // names must change together.
            json.put("version", info.remark);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so callers need not catch it,
            // unlike fromJson, which answers null.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * info must not be null, because toJson reads its fields directly and would throw a
     * NullPointerException.
     */
    public static String getJson(UserInfo info) {
        return toJson(info).toString();
    }

    public int avatarFrameType;

    public String avatarFrameUrl;

    public long currentSongId;

    public String extraTag;

    public int pLevel;

    public int rankLevel;

    public String sortOrder;

    public int svgaType;

    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    private String avatarFrame;

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarImageUrl(String carImageUrl) {
        this.carImageUrl = carImageUrl;
    }

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setHeadFrame(String headFrame) {
        this.headFrame = headFrame;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    private int klv;

    public int getKlv() {
        return klv;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    private int levelValue;

    public int getLevelValue() {
        return levelValue;
    }

    private app.entity.UserProfile profile;

    public app.entity.UserProfile getProfile() {
        return profile;
    }

    private String rankInfo;

    public String getRankInfo() {
        return rankInfo;
    }

    /**
     * Has a getter but no setter; within this class only fromJson fills it, from the "version"
     * key.
     */
    private String remark;

    public String getRemark() {
        return remark;
    }

    private String remarkName;

    public String getRemarkName() {
        return remarkName;
    }

    private int role;

    public int getRole() {
        return role;
    }

    private int seatIndex;

    public int getSeatIndex() {
        return seatIndex;
    }

    private String svgaUrl;

    public String getSvgaUrl() {
        return svgaUrl;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private int userLevel;

    public int getUserLevel() {
        return userLevel;
    }

    /**
     * Written by the constructors, setUserName and fromJson, and sent by toJson under "userName".
     */
    private String userName;
    /** Charm and wealth levels, and the room-admin level (0 none), as the room lists show them. */
    public int charmLevel;
    /** Noble rank, 0 for none. */
    public int nobleLevel;
    /**
     * Written only by the signed-in-user constructor, from its wealth argument.
     */
    public int wealth;
    public int adminLevel;

    public String getUserName() {
        return userName;
    }

// STATIC ('copyOf', 'UserInfo', 'return UserInfo.copyOf(user);')
// STATIC ('fromJson', 'String', 'userInfo = UserInfo.fromJson(new String(userData, "UTF-8"));')
// STATIC ('copyOf', 'UserInfo', 'memberCache.e(uinfo.getUserId(), UserInfo.copyOf(uinfo));')

    public static UserInfo copyOf(UserInfo info) {
        // A null member passes through as null, so callers can copy a member that may not be
        // loaded without checking first.
        if (info == null) return null;
        try {
            // Object.clone copies each field's value, so strings and numbers become independent,
            // but relations, cars, driveList, photos, partner, badge, profile and figure still
            // refer to the same objects as the original; replacing a field on the copy leaves the
            // original alone, while editing a shared list changes both.
            return (UserInfo) info.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable and does not override clone, so Object.clone does not
            // throw here; the wrap only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Reads the JSON that {@link #toJson} writes. */
    public static UserInfo fromJson(String text) {
        try {
            // Text that is not a JSON object throws JSONException here and ends in the catch
            // below.
            JSONObject json = new JSONObject(text);
            UserInfo info = new UserInfo();
            // optString with a null default gives null for an absent key, which matches toJson
            // leaving null fields out.
            info.userId = json.optString("userId", null);
            info.nickName = json.optString("nickName", null);
            info.userName = json.optString("userName", null);
            info.avatarUrl = json.optString("avatarUrl", null);
            info.songPath = json.optString("songPath", null);
            // optInt gives 0 when the key is missing or cannot be read as a number, so absent
            // numbers match a fresh object's defaults.
            info.userType = json.optInt("userType");
            info.level = json.optInt("level");
            info.vipLevel = json.optInt("vipLevel");
            info.country = json.optString("country", null);
            info.city = json.optString("city", null);
            info.birthday = json.optString("birthday", null);
            info.charm = json.optInt("charm");
            info.gender = json.optInt("gender");
            info.headFrame = json.optString("headFrame", null);
            info.levelIcon = json.optString("levelIcon", null);
            info.carId = json.optString("carId", null);
            // Reads the key toJson writes from remark, keeping the pair symmetric.
            info.remark = json.optString("version", null);
            return info;
        } catch (JSONException e) {
            // Bad text yields null rather than an exception, so every caller must check for null
            // before using the result.
            return null;
        }
    }

    /**
     * Car, drive and paging values set only through their setters; toJson and fromJson do not
     * carry them, so they are lost in a JSON round trip but kept by copyOf.
     */
    private String currentCarId;
    private int imageWidth;
    private int imageHeight;
    private int point;
    private int diamondPoint;
    private String familyName;
    private int attention;
    private String dressUrl;
    private int nextPage;
    private int driveCount;
    private String driveName;
    private String driveId;
    private int driveStart;
    private int driveEnd;
    private int drivePrice;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCurrentCarId(String currentCarId) {
        this.currentCarId = currentCarId;
    }

    public String getCurrentCarId() {
        return currentCarId;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    public void setDiamondPoint(int diamondPoint) {
        this.diamondPoint = diamondPoint;
    }

    public int getDiamondPoint() {
        return diamondPoint;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getAttention() {
        return attention;
    }

    public void setDressUrl(String dressUrl) {
        this.dressUrl = dressUrl;
    }

    public String getDressUrl() {
        return dressUrl;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setDriveCount(int driveCount) {
        this.driveCount = driveCount;
    }

    public int getDriveCount() {
        return driveCount;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public String getDriveName() {
        return driveName;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveStart(int driveStart) {
        this.driveStart = driveStart;
    }

    public int getDriveStart() {
        return driveStart;
    }

    public void setDriveEnd(int driveEnd) {
        this.driveEnd = driveEnd;
    }

    public int getDriveEnd() {
        return driveEnd;
    }

    public void setDrivePrice(int drivePrice) {
        this.drivePrice = drivePrice;
    }

    public int getDrivePrice() {
        return drivePrice;
    }

    /**
     * Not sent by toJson; a copy made by copyOf shares the same builder object with the original.
     */
    private app.figure.SpaceFigureBuilder figure;

    public void setFigure(app.figure.SpaceFigureBuilder figure) {
        this.figure = figure;
    }

    public app.figure.SpaceFigureBuilder getFigure() {
        return figure;
    }

    /**
     * A third picture field beside avatar and avatarUrl; toJson does not use it, so setting it
     * does not change what goes into a room.
     */
    private String userAvatar;
    private int userIdentity;
    private String title;
    private int rank;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    public int getUserIdentity() {
        return userIdentity;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Returns charm, the value sent as "charm", which is a different field from the public
     * charmLevel.
     */
    public int getCharm() {
        return charm;
    }
}
