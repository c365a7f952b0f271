package app.api;

import app.bgmusic.BlackListManager;
import app.blacklist.BlacklistEntry;
import chorus.ChorusInfo;
import chorus.ChorusItem2;
import app.chorus.ChorusSearchPage;
import app.chorus.download.LocalSongStore;
import app.chorus.download.UserSession;
import app.common.PageInfo;
import app.common.ReportInfo;
import advert.AdvertItem;
import model.AlbumItem;
import bridge.BridgeRequest;
import comment.Comment;
import model.CommentPage;
import model.PetRankItem;
import model.RepostPage;
import model.RepostUser;
import model.ShareRecord;
import model.SongItem2;
import app.entity.UserProfile;
import exception.DataException;
import exception.NetworkException;
import app.figure.SpaceFigureBuilder;
import app.gift2.Badge;
import song.RandomSong;
import model.ApiResult;
import app.model.CoverItem;
import app.model.HonourGroup;
import app.model.HonourPage;
import app.model.HonourSong;
import app.model.LeadSongPage;
import app.model.LeadSongSection;
import app.model.ShareRecordPage;
import app.model.SongOrderEntry;
import app.model.SongOrderList;
import settings.SongVolumeState;
import app.model.UploadCheckResult;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.parser.CommentParser;
import app.parser.RecordListParser;
import config.ChorusPage;
import config.RelationUserItem;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.Clock;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.StorageUtil;
import app.util.AppUtilsKt;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that holds one HttpClientUtil for every request. It has no per-call
 * state apart from nextPage, so concurrent callers share both the client and that cursor. Public
 * methods are either request methods, which touch the network, or parse methods, which only read a
 * JSON string and sometimes write caches.
 */
public class ServerApi {

    /**
     * 静态实例
     */
    private static ServerApi instance;
    /**
     * HttpClient
     */
    private HttpClientUtil httpClient = null;
    /**
     * Cursor written only by parseMyRecordChorus, from the reply's "e" key, and never reset. It
     * starts at -1, keeps its value when a reply has no "e", and is overwritten by each later
     * getMyRecordChorus call. A caller must read it right after its own call, before another
     * request on the shared instance replaces it.
     */
    public int nextPage = -1;

    /**
     * Private so that getInstance is the only way to get an instance. The client created here is
     * the one every method reuses.
     */
    private ServerApi() {
        // Every request method also recreates the client when this field is null. The only
        // assignments to it in this class create a new HttpClientUtil, so those checks fire only
        // if that changes.
        httpClient = new HttpClientUtil();
    }

    /**
     * Returns the "b" count from a paged search reply, or 0 for a null or blank body, a reply
     * whose "o" is "1", or a body that is not a JSON object. The value comes from JsonUtil.getInt,
     * so a missing "b" gives whatever that helper returns for absent keys.
     */
    private int parseTotal(String json) {
        int total = 0;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                // A refused reply reports a total of 0 rather than throwing, so
                // querySpaceRecordsWithCount can still fill its first slot.
                if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                    return 0;
                }
                total = JsonUtil.getInt(object, "b");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    // user id and target id as ints, then the length-prefixed UTF-8 content
    private byte[] buildCommentBody(String userId, String targetId, String content) throws UnsupportedEncodingException {
        // All three values must be non-null and must not be blank after trimming; otherwise the
        // method returns null and the caller passes that null on to KCryptor.encrypt. The body
        // layout is: user id int, target id int, byte-length int, then the UTF-8 content.
        if (userId != null && targetId != null && userId.trim().length() > 0 && targetId.trim().length() > 0 && content != null
                && content.trim().length() > 0) {
            // Both ids are sent as ints converted by AppUtils.parseIntOrZero, not as text, so the
            // ids must be numeric strings for the server to see them unchanged.
            byte[] userBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            // The offset of the target id is the length of the user-id encoding. The "+ 0" keeps
            // the start of the body at index 0.
            int length = userBytes.length + 0;
            byte[] targetBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(targetId), false);
            int totalLength = length + targetBytes.length;
            // The length prefix counts UTF-8 bytes, not characters. For content "é!" the prefix
            // encodes 3, because "é" takes two bytes in UTF-8 and "!" takes one.
            byte[] contentBytes = content.getBytes("UTF-8");
            byte[] contentLength = ByteUtil.intToBytes(contentBytes.length, false);
            // The buffer size is the sum of all four parts: two id encodings, one length encoding
            // and the content bytes, so no slack or padding is left at the end.
            byte[] body = new byte[totalLength + contentLength.length + contentBytes.length];
            System.arraycopy(userBytes, 0, body, 0, userBytes.length);
            int offset = userBytes.length + 0;
            System.arraycopy(targetBytes, 0, body, offset, targetBytes.length);
            offset += targetBytes.length;
            System.arraycopy(contentLength, 0, body, offset, contentLength.length);
            // The content starts right after the length prefix. The reader on the other side must
            // read the prefix first to know how many content bytes follow.
            System.arraycopy(contentBytes, 0, body, offset + contentLength.length, contentBytes.length);
            return body;
        }
        // A blank or null input yields no body at all, rather than an empty one.
        return null;
    }

    /**
     * Reads the "np" flag of a paged reply. A null or blank body and an "o" of "1" both give 0. A
     * JSON error after the flag was initialised gives 1, so a body like "oops" reports 1 while ""
     * reports 0.
     */
    private int parseNextPage(String json) {
        if (json != null && json.trim().length() > 0) {
            // The default of 1 is returned only when parsing throws before "np" is read. A
            // successful parse replaces it with JsonUtil.getInt's value for "np".
            int nextPageFlag = 1;
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                    return 0;
                }
                nextPageFlag = JsonUtil.getInt(object, "np");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return nextPageFlag;
        }
        return 0;
    }

    // user id as int, then the length-prefixed record id
    private byte[] buildRecordBody(String userId, String recordId) {
        // Both ids must be non-null and non-blank; otherwise it returns null. The layout is: user
        // id int, then a length int and the raw bytes of the record id.
        if (userId != null && recordId != null && userId.trim().length() > 0 && recordId.trim().length() > 0) {
            byte[] userBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            int length = userBytes.length + 0;
            // The prefix uses the character count of recordId, and the bytes come from getBytes()
            // in the platform default charset. For an ASCII digit id such as "12345", the prefix
            // encodes 5 and five bytes follow.
            byte[] recordLength = ByteUtil.intToBytes(recordId.length(), false);
            byte[] recordBytes = recordId.getBytes();
            // The buffer holds exactly the user int, the length int and the id bytes, in that
            // order.
            byte[] body = new byte[length + recordLength.length + recordBytes.length];
            System.arraycopy(userBytes, 0, body, 0, userBytes.length);
            int offset = userBytes.length + 0;
            System.arraycopy(recordLength, 0, body, offset, recordLength.length);
            System.arraycopy(recordBytes, 0, body, offset + recordLength.length, recordBytes.length);
            return body;
        }
        return null;
    }

    /**
     * Turns a record-search reply into AlbumItems. It throws DataException for a null or blank
     * body, an "o" of "1", or malformed JSON. It returns null, not an empty list, when the "a"
     * array is absent. Every item gets the same pet icon prefix taken from the top level.
     */
    private ArrayList<AlbumItem> parseSearchRecords(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            JSONObject object = new JSONObject(json);
            // A refused request becomes an exception here. Callers such as querySpaceRecords catch
            // it and return null, while searchUserRecords lets it propagate.
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            // The prefix is read once and copied into every item, so each item keeps its own
            // reference for building pet icon URLs later.
            String petIconPrefix = JsonUtil.getString(object, "peti");
            ArrayList<AlbumItem> list;
            if (!object.isNull("a")) {
                JSONArray jsonArray = object.getJSONArray("a");
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumItem albumItem = new AlbumItem();
                    if (!jsonObject.isNull("a1")) {
                        albumItem.setId(jsonObject.getString("a1"));
                    }
                    if (!jsonObject.isNull("a2")) {
                        albumItem.setImageUrl(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        albumItem.setSongName(jsonObject.getString("a4"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        albumItem.setSinger(jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        albumItem.setTime(jsonObject.getString("a6"));
                    }
                    if (!jsonObject.isNull("a7")) {
                        albumItem.setDescription(jsonObject.getString("a7"));
                    }
                    // Numeric fields are stored as strings. A blank string is skipped and the
                    // default is kept, but a non-numeric value such as "12a" raises
                    // NumberFormatException, which the JSONException handler below does not catch.
                    if (!jsonObject.isNull("a8")) {
                        String value = jsonObject.getString("a8");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setScore(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a9")) {
                        String value = jsonObject.getString("a9");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setListenCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a10")) {
                        String value = jsonObject.getString("a10");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    // In this reply "a12" equal to "1" hides the item and any other value shows
                    // it. That is the reverse of parseChorusRecords and parseMyRecordChorus, where
                    // "1" means visible.
                    if (!jsonObject.isNull("a12")) {
                        if ("1".equals(jsonObject.getString("a12"))) {
                            albumItem.setVisible(false);
                        } else {
                            albumItem.setVisible(true);
                        }
                    }
                    if (!jsonObject.isNull("a13")) {
                        albumItem.setUserId(jsonObject.getString("a13"));
                    }
                    if (!jsonObject.isNull("a14")) {
                        albumItem.setNickName(jsonObject.getString("a14"));
                    }
                    // These keys are read through JsonUtil without isNull checks, so a missing key
                    // gives whatever the helper returns for absent keys instead of leaving the
                    // setter uncalled.
                    albumItem.setPetImage(JsonUtil.getString(jsonObject, "a15"));
                    albumItem.setPetCount(JsonUtil.getInt(jsonObject, "petc"));
                    albumItem.setPetLevel(JsonUtil.getInt(jsonObject, "petl"));
                    albumItem.setPetIconPrefix(petIconPrefix);
                    albumItem.setWeight(JsonUtil.getInt(jsonObject, "wg"));
                    list.add(albumItem);
                }
            } else {
                list = null;
            }
            return list;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    // user id and target id as ints, then the optional length-prefixed UTF-8 extra
    private byte[] buildBlacklistBody(String userId, String targetId, String extra) {
        // The user id must be present. In addition, either the target id or the extra text must be
        // non-blank, so a call with a blank target and non-blank extra still builds a body.
        // Layout: user int, target int, then an optional length int plus the UTF-8 extra.
        if (userId != null && userId.trim().length() > 0
                && (targetId != null && targetId.trim().length() > 0 || extra != null && extra.trim().length() > 0)) {
            byte[] userBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            int length = userBytes.length + 0;
            // The target is always encoded through parseIntOrZero, even when it is the blank side
            // of the condition above.
            byte[] targetBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(targetId), false);
            int totalLength = length + targetBytes.length;
            byte[] extraBytes = null;
            byte[] extraLength = null;
            // The extra part is appended only when it is non-blank. Its prefix counts UTF-8 bytes,
            // so an extra of "ab" adds a prefix encoding 2 followed by two bytes.
            if (extra != null && !extra.trim().equals("")) {
                try {
                    extraBytes = extra.getBytes("utf-8");
                    totalLength += extraBytes.length;
                } catch (Exception e) {}
                extraLength = ByteUtil.intToBytes(extraBytes.length, false);
                totalLength += extraLength.length;
            }
            // Without extra, the body is only the two id encodings. addBlackList and delBlackList
            // always pass null, so they send exactly that.
            byte[] body = new byte[totalLength];
            System.arraycopy(userBytes, 0, body, 0, userBytes.length);
            int offset = userBytes.length + 0;
            System.arraycopy(targetBytes, 0, body, offset, targetBytes.length);
            offset += targetBytes.length;
            // Both parts are written together, the prefix first and the bytes right after it, so
            // they never appear alone.
            if (extraLength != null && extraBytes != null) {
                System.arraycopy(extraLength, 0, body, offset, extraLength.length);
                System.arraycopy(extraBytes, 0, body, offset + extraLength.length, extraBytes.length);
            }
            return body;
        }
        return null;
    }

    /**
     * Builds a UserProfile from the space-info reply. Keys that are absent leave the profile's
     * defaults in place. The catch covers every Exception, so a non-numeric count, a bad nested
     * object or a wrong element type all surface as DataException.
     */
    private UserProfile parseUserSpace(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        UserProfile profile = new UserProfile();
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("0") && String.valueOf(1).equals(object.getString("0"))) {
                throw new DataException();
            }
            if (!object.isNull("a")) {
                profile.setUserId(object.getString("a"));
            }
            // When "a1" is missing, the display id falls back to the plain user id set just above.
            // This relies on "a" having been read first.
            if (!object.isNull("a1")) {
                profile.displayId = object.getString("a1");
            } else {
                profile.displayId = profile.getUserId();
            }
            if (!object.isNull("b")) {
                profile.setNickName(object.getString("b"));
            }
            if (!object.isNull("c")) {
                profile.setHeadUrl(object.getString("c"));
            }
            if (!object.isNull("d")) {
                profile.setSignature(object.getString("d"));
            }
            if (!object.isNull("kgId")) {
                profile.setKgId(object.getString("kgId"));
            }
            if (!object.isNull("headDress")) {
                profile.headDress = object.optString("headDress");
            }
            profile.headDressType = JsonUtil.getInt(object, "headDressType");
            if (!object.isNull("e")) {
                profile.setBirthday(object.getString("e"));
            }
            if (!object.isNull("f")) {
                profile.setCity(object.getString("f"));
            }
            // Gender flag: "1" sets male and every other present value sets female. An absent key
            // leaves the profile's default.
            if (!object.isNull("g")) {
                if ("1".equals(object.getString("g"))) {
                    profile.setMale(true);
                } else {
                    profile.setMale(false);
                }
            }
            // Counts arrive as strings. A blank value is skipped, and a non-numeric one becomes
            // DataException through the catch below.
            if (!object.isNull("h")) {
                String value = object.getString("h");
                if (value != null && value.trim().length() > 0) {
                    profile.setLevel(Integer.parseInt(value));
                }
            }
            if (!object.isNull("i")) {
                String value = object.getString("i");
                if (value != null && value.trim().length() > 0) {
                    profile.setFansCount(Integer.parseInt(value));
                }
            }
            if (!object.isNull("j")) {
                String value = object.getString("j");
                if (value != null && value.trim().length() > 0) {
                    profile.setFollowCount(Integer.parseInt(value));
                }
            }
            if (!object.isNull("k")) {
                String value = object.getString("k");
                if (value != null && value.trim().length() > 0) {
                    profile.setRecordCount(Integer.parseInt(value));
                }
            }
            if (!object.isNull("l")) {
                String value = object.getString("l");
                if (value != null && value.trim().length() > 0) {
                    profile.setFlowerCount(Integer.parseInt(value));
                }
            }
            if (!object.isNull("n")) {
                object.getString("n");
            }
            if (!object.isNull("o")) {
                String value = object.getString("o");
                if (value != null && value.trim().length() > 0) {
                    profile.setVipLevel(Integer.parseInt(value));
                }
            }
            if (!object.isNull("q")) {
                profile.setFamilyId(object.getString("q"));
            }
            if (!object.isNull("r")) {
                profile.familyName = object.getString("r");
            }
            if (!object.isNull("s")) {
                profile.setFamilyIcon(object.getString("s"));
            }
            if (!object.isNull("t")) {
                profile.setFamilyRole(object.getString("t"));
            }
            if (!object.isNull("gs")) {
                profile.setGiftScore(object.getString("gs"));
            }
            if (!object.isNull("z")) {
                if ("1".equals(object.getString("z"))) {
                    profile.setFollowed(true);
                } else {
                    profile.setFollowed(false);
                }
            }
            if (!object.isNull("y")) {
                if ("1".equals(object.getString("y"))) {
                    profile.setBlacked(true);
                } else {
                    profile.setBlacked(false);
                }
            }
            // The album list under "al" is read only when "ab" is present. A reply carrying "al"
            // without "ab" leaves albumList untouched.
            if (!object.isNull("ab")) {
                profile.setAlbumInfo(object.getString("ab"));
                profile.albumList = JsonHelper.readList(object, "al");
            }
            if (!object.isNull("ac")) {
                profile.setAlbumCover(object.getString("ac"));
            }
            if (!object.isNull("isFamilyBlack")) {
                profile.setFamilyBlack(object.getInt("isFamilyBlack"));
            }
            profile.setPetId(JsonUtil.getString(object, "ad"));
            profile.setPetName(JsonUtil.getString(object, "ae"));
            profile.setPetImage(JsonUtil.getString(object, "af"));
            profile.setPetLevel(JsonUtil.getInt(object, "ag"));
            profile.setPetCount(JsonUtil.getInt(object, "ah"));
            if (!object.isNull("ai")) {
                profile.setMarkIcon(object.getString("ai"));
            }
            if (!object.isNull("aj")) {
                profile.setMarkName(object.getString("aj"));
            }
            profile.setMarkType(JsonUtil.getInt(object, "ak"));
            profile.setCover(JsonUtil.getString(object, "cv"));
            if (!object.isNull("car")) {
                JSONObject carObject = new JSONObject(object.getString("car"));
                String urlPrefix = JsonUtil.getString(carObject, "ru");
                if (!carObject.isNull("l")) {
                    ArrayList<Badge> badges = new ArrayList<>();
                    JSONArray jsonArray = carObject.getJSONArray("l");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Badge badge = new Badge();
                        badge.setId(JsonUtil.getString(jsonObject, "i"));
                        badge.setName(JsonUtil.getString(jsonObject, "n"));
                        badge.setCount(JsonUtil.getInt(jsonObject, "c"));
                        badge.setImageUrl(urlPrefix + JsonUtil.getString(jsonObject, "m"));
                        badge.setUsed(JsonUtil.getBoolean(jsonObject, "u"));
                        badges.add(badge);
                    }
                    profile.setCars(badges);
                }
            }
            if (!object.isNull("ismf")) {
                // Friendship is true only for the exact integer 1; any other number reads as not a
                // friend.
                profile.setMyFriend(JsonUtil.getInt(object, "ismf") == 1);
            }
            if (!object.isNull("cm")) {
                profile.setMedalIcon(JsonUtil.getString(object, "cm"));
            }
            if (!object.isNull("cmn")) {
                profile.setMedalName(JsonUtil.getString(object, "cmn"));
            }
            // Each medal entry must contain "id", "num" and "img". A missing key throws, and the
            // catch below turns that into DataException for the whole profile.
            if (!object.isNull("cml")) {
                ArrayList<CoverItem> medals = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("cml");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    CoverItem coverItem = new CoverItem();
                    coverItem.id = jsonObject.getString("id");
                    coverItem.num = jsonObject.getString("num");
                    coverItem.img = jsonObject.getString("img");
                    medals.add(coverItem);
                }
                profile.setMedals(medals);
            }
            if (!object.isNull("shareUrl")) {
                profile.shareUrl = object.optString("shareUrl");
            }
            if (!object.isNull("weight")) {
                profile.weight = object.optInt("weight");
            }
            if (!object.isNull("v1")) {
                profile.vipFlag = object.optInt("v1");
            }
            if (!object.isNull("v2")) {
                profile.vipText = object.optString("v2");
            }
            if (!object.isNull("backImgUrl")) {
                profile.backImgUrl = object.optString("backImgUrl");
            }
            if (!object.isNull("vipIconUrl")) {
                profile.vipIconUrl = object.optString("vipIconUrl");
            }
            if (!object.isNull("vipLinkUrl")) {
                profile.vipLinkUrl = object.optString("vipLinkUrl");
            }
            if (!object.isNull("honour")) {
                profile.honour = object.optInt("honour");
            }
            // Two figure formats are accepted. With neither "fs" nor "fb" present, the flat image
            // fields and types are copied. If either list is present, a SpaceFigureBuilder is
            // filled from whichever lists exist, and the flat fields are not read.
            if (object.isNull("fs") && object.isNull("fb")) {
                profile.setFigureImgUrl(JsonUtil.getString(object, "figureImgUrl"));
                profile.setDynamicImgUrl(JsonUtil.getString(object, "dynamicImgUrl"));
                profile.setShowType(JsonUtil.getInt(object, "showType"));
                profile.setDynamicImgType(JsonUtil.getInt(object, "dynamicImgType"));
            } else {
                SpaceFigureBuilder figure = new SpaceFigureBuilder();
                JSONArray skins = JsonUtil.getJSONArray(object, "fs");
                if (skins != null) {
                    for (int i = 0; i < skins.length(); i++) {
                        JSONObject jsonObject = (JSONObject) skins.opt(i);
                        // A skin entry passes its "a1", "a2" and "a3" strings to addFigure. A
                        // background entry passes three strings ("a1", "a4", "a5") and two ints
                        // ("a2", "a3") to addBackground.
                        figure.addFigure(JsonUtil.getString(jsonObject, "a1"), JsonUtil.getString(jsonObject, "a2"),
                                JsonUtil.getString(jsonObject, "a3"));
                    }
                }
                JSONArray backgrounds = JsonUtil.getJSONArray(object, "fb");
                if (backgrounds != null) {
                    for (int i = 0; i < backgrounds.length(); i++) {
                        JSONObject jsonObject = (JSONObject) backgrounds.opt(i);
                        figure.addBackground(JsonUtil.getString(jsonObject, "a1"), JsonUtil.getString(jsonObject, "a4"),
                                JsonUtil.getString(jsonObject, "a5"), JsonUtil.getInt(jsonObject, "a2"),
                                JsonUtil.getInt(jsonObject, "a3"));
                    }
                }
                profile.setFigure(figure);
            }
            // "relations" replaces profile.relations only when the array is non-empty, so an empty
            // array keeps whatever default the profile had.
            profile.relationType = JsonUtil.getInt(object, "ri");
            JSONArray relations = JsonUtil.getJSONArray(object, "relations");
            if (relations != null && relations.length() > 0) {
                profile.relations = new ArrayList<>();
                for (int i = 0; i < relations.length(); i++) {
                    JSONObject jsonObject = relations.getJSONObject(i);
                    RelationUserItem relation = new RelationUserItem();
                    relation.userId = JsonUtil.getString(jsonObject, "r1");
                    relation.nickName = JsonUtil.getString(jsonObject, "r2");
                    relation.headUrl = JsonUtil.getString(jsonObject, "r4");
                    relation.relationName = JsonUtil.getString(jsonObject, "r5");
                    profile.relations.add(relation);
                }
            }
            return profile;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    // record id, share id and user id as ints
    private byte[] buildShareBody(String recordId, String shareId, String userId) {
        // All three ids must be non-null and non-blank; otherwise it returns null. The body is the
        // record, share and user ids as three consecutive ints with no prefixes.
        if (recordId != null && recordId.trim().length() > 0 && shareId != null && shareId.trim().length() > 0 && userId != null
                && userId.trim().length() > 0) {
            byte[] recordBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(recordId), false);
            int length = recordBytes.length + 0;
            byte[] shareBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(shareId), false);
            int totalLength = length + shareBytes.length;
            byte[] userBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            byte[] body = new byte[totalLength + userBytes.length];
            // The fixed order is record, then share, then user. delShare passes its arguments
            // straight through, so swapping them at the call site changes the meaning on the wire.
            System.arraycopy(recordBytes, 0, body, 0, recordBytes.length);
            int offset = recordBytes.length + 0;
            System.arraycopy(shareBytes, 0, body, offset, shareBytes.length);
            System.arraycopy(userBytes, 0, body, offset + shareBytes.length, userBytes.length);
            return body;
        }
        return null;
    }

    /**
     * Parses a status feed into ShareRecords that all carry the owner identity passed in. It
     * throws DataException for a null or blank body, a refused reply or malformed JSON. It returns
     * an empty list when "a" is missing.
     */
    private ArrayList<ShareRecord> parseUserStatuses(String json, String userId, String userName, String headUrl)
            throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            String empty = null;
            JSONObject object = new JSONObject(json);
            if (!object.isNull("0") && String.valueOf(1).equals(object.getString("0"))) {
                throw new DataException();
            }
            ArrayList<ShareRecord> list = new ArrayList<>();
            String imagePrefix = !object.isNull("b") ? object.getString("b") : empty;
            if (!object.isNull("a")) {
                JSONArray jsonArray = object.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ShareRecord record = new ShareRecord();
                    // The reply has no author fields per item, so every record gets the id, name
                    // and head URL supplied by the caller.
                    record.setUserId(userId);
                    record.setUserName(userName);
                    record.setHeadUrl(headUrl);
                    if (!jsonObject.isNull("a1")) {
                        // The server type is remapped: "1"→4, "2"→5, "3"→12, "4"→13, "5"→14, and
                        // any other present value →12. An absent "a1" leaves the record's default
                        // type.
                        String type = jsonObject.getString("a1");
                        if ("1".equals(type)) {
                            record.setType(4);
                        } else if ("2".equals(type)) {
                            record.setType(5);
                        } else if ("3".equals(type)) {
                            record.setType(12);
                        } else if ("4".equals(type)) {
                            record.setType(13);
                        } else if ("5".equals(type)) {
                            record.setType(14);
                        } else {
                            record.setType(12);
                        }
                    }
                    if (!jsonObject.isNull("a2")) {
                        record.setId(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a3")) {
                        record.setContent(jsonObject.getString("a3"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        record.setSongName(jsonObject.getString("a4"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        record.setRecordId(jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        record.setImageUrl(imagePrefix + jsonObject.getString("a6"));
                    }
                    if (!jsonObject.isNull("a7")) {
                        record.setTime(jsonObject.getString("a7"));
                    }
                    if (!jsonObject.isNull("a8")) {
                        String value = jsonObject.getString("a8");
                        if (value != null && value.trim().length() > 0) {
                            record.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a9")) {
                        String value = jsonObject.getString("a9");
                        if (value != null && value.trim().length() > 0) {
                            record.setForwardCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("aa")) {
                        record.setDescription(jsonObject.getString("aa"));
                    }
                    if (!jsonObject.isNull("a10")) {
                        record.setTitle(jsonObject.getString("a10"));
                    }
                    if (!jsonObject.isNull("a11")) {
                        // These two use getInt, so a non-numeric value throws JSONException, which
                        // becomes DataException for the whole page.
                        record.setListenCount(jsonObject.getInt("a11"));
                    }
                    if (!jsonObject.isNull("a12")) {
                        record.setLikeCount(jsonObject.getInt("a12"));
                    }
                    if (!jsonObject.isNull("a13")) {
                        record.setMicHead(jsonObject.getString("a13"));
                    }
                    if (!jsonObject.isNull("a14")) {
                        record.setSourceName(jsonObject.getString("a14"));
                    }
                    // Jump keys and values are parallel arrays and are stored only when both have
                    // the same non-zero length. For example K=["a","b"] with V=["1"] stores
                    // nothing, and K=["a"] with V=["1"] stores one pair.
                    if (!jsonObject.isNull("jumpTermK") && !jsonObject.isNull("jumpTermV")) {
                        JSONArray keyArray = jsonObject.optJSONArray("jumpTermK");
                        JSONArray valueArray = jsonObject.optJSONArray("jumpTermV");
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<String> keys = new ArrayList<>();
                        if (keyArray.length() > 0 && valueArray.length() > 0 && keyArray.length() == valueArray.length()) {
                            for (int j = 0; j < keyArray.length(); j++) {
                                keys.add(keyArray.getString(j));
                                values.add(valueArray.getString(j));
                            }
                        }
                        if (keys.size() > 0 && values.size() > 0 && keys.size() == values.size()) {
                            record.setJumpKeys(keys);
                            record.setJumpValues(values);
                        }
                    }
                    if (!jsonObject.isNull("mId")) {
                        record.setMediaId(jsonObject.optString("mId"));
                    }
                    if (!jsonObject.isNull("album")) {
                        record.setAlbum(jsonObject.optInt("album") == 1);
                    }
                    if (!jsonObject.isNull("a16")) {
                        record.setAlbumName(jsonObject.optString("a16"));
                    }
                    if (!jsonObject.isNull("a17")) {
                        record.setAlbumPic(jsonObject.optString("a17"));
                    }
                    if (!jsonObject.isNull("a18")) {
                        record.setAlbumRecordCount(jsonObject.optInt("a18"));
                    }
                    if (!jsonObject.isNull("a19")) {
                        record.setAlbumPosition(jsonObject.optInt("a19"));
                    }
                    // "a20" sets the media id after "mId", so when both are present the "a20"
                    // value is the one kept.
                    if (!jsonObject.isNull("a20")) {
                        record.setMediaId(jsonObject.optString("a20"));
                    }
                    if (!jsonObject.isNull("weight")) {
                        record.weight = jsonObject.optInt("weight");
                    }
                    // The display name is the source name when a source id is set on the record,
                    // and otherwise the user name passed in by the caller.
                    if (record.getSourceId() != null && record.getSourceId().trim().length() > 0) {
                        record.setDisplayName(record.getSourceName());
                    } else {
                        record.setDisplayName(userName);
                    }
                    list.add(record);
                }
            }
            return list;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    // user id as int, length-prefixed image data and a gif flag
    private byte[] buildBackgroundBody(String userId, String imagePath) {
        // Builds the body for a background upload. Layout: user id int, image length int, image
        // bytes, then a two-byte flag. It returns null only when userId is null or blank.
        byte[] imageBytes = null;
        if (userId != null && userId.trim().length() != 0) {
            // A non-numeric id is swallowed and sent as 0, so "abc" goes out as the int 0 rather
            // than failing.
            int id = 0;
            try {
                id = Integer.parseInt(userId);
            } catch (Exception e) {}
            byte[] idBytes = ByteUtil.intToBytes(id, false);
            int length = idBytes.length + 0;
            DataCache cache = DataCache.INSTANCE;
            byte[] imageLength;
            // The image is read from DataCache by path. When the cache has no such entry, a
            // zero-length image and a length of 0 are sent instead.
            if (cache.exists(imagePath)) {
                imageBytes = cache.readBytes(imagePath);
                imageLength = ByteUtil.intToBytes(imageBytes.length, false);
            } else {
                imageBytes = new byte[0];
                imageLength = ByteUtil.intToBytes(0, false);
            }
            // The flag is 1 for a path ending in ".gif", 0 for any other path and -1 for a null
            // path. The check is case-sensitive, so ".GIF" yields 0.
            byte[] gifFlag;
            if (imagePath != null) {
                if (imagePath.endsWith(".gif")) {
                    gifFlag = ByteUtil.shortToBytes(1, false);
                } else {
                    gifFlag = ByteUtil.shortToBytes(0, false);
                }
            } else {
                gifFlag = ByteUtil.shortToBytes(-1, false);
            }
            int totalLength = length + imageLength.length;
            // For "bg.gif" with 100 cached bytes, the body is the id int, a length encoding 100,
            // the 100 bytes and a flag of 1. A null path adds no image bytes, which would be empty
            // anyway.
            byte[] body = new byte[(imagePath != null ? totalLength + imageBytes.length : totalLength) + gifFlag.length];
            System.arraycopy(idBytes, 0, body, 0, idBytes.length);
            int offset = idBytes.length + 0;
            System.arraycopy(imageLength, 0, body, offset, imageLength.length);
            offset += imageLength.length;
            if (imagePath != null) {
                System.arraycopy(imageBytes, 0, body, offset, imageBytes.length);
                offset += imageBytes.length;
            }
            System.arraycopy(gifFlag, 0, body, offset, gifFlag.length);
            return body;
        }
        return null;
    }

    /**
     * Page form of parseUserStatuses with the same per-record mapping. It does not throw on a
     * refused reply: it stores "o" as page.code and sets hasMore when "np" is exactly 1. It still
     * throws DataException for a null or blank body or malformed JSON.
     */
    private ShareRecordPage parseUserStatusPage(String json, String userId, String userName, String headUrl)
            throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        String empty = null;
        try {
            JSONObject object = new JSONObject(json);
            ShareRecordPage page = new ShareRecordPage();
            if (!object.isNull("o")) {
                // The caller decides what a code means; this parser copies "o" and still fills
                // records if "a" is present.
                page.code = object.optInt("o");
            }
            if (!object.isNull("np")) {
                page.hasMore = object.optInt("np") == 1;
            }
            String imagePrefix = !object.isNull("b") ? object.getString("b") : empty;
            ArrayList<ShareRecord> list = new ArrayList<>();
            if (!object.isNull("a")) {
                JSONArray jsonArray = object.getJSONArray("a");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ShareRecord record = new ShareRecord();
                    record.setUserId(userId);
                    record.setUserName(userName);
                    record.setHeadUrl(headUrl);
                    if (!jsonObject.isNull("a1")) {
                        String type = jsonObject.getString("a1");
                        if ("1".equals(type)) {
                            record.setType(4);
                        } else if ("2".equals(type)) {
                            record.setType(5);
                        } else if ("3".equals(type)) {
                            record.setType(12);
                        } else if ("4".equals(type)) {
                            record.setType(13);
                        } else if ("5".equals(type)) {
                            record.setType(14);
                        } else {
                            record.setType(12);
                        }
                    }
                    if (!jsonObject.isNull("a2")) {
                        record.setId(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a3")) {
                        record.setContent(jsonObject.getString("a3"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        record.setSongName(jsonObject.getString("a4"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        record.setRecordId(jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        record.setImageUrl(imagePrefix + jsonObject.getString("a6"));
                    }
                    if (!jsonObject.isNull("a7")) {
                        record.setTime(jsonObject.getString("a7"));
                    }
                    if (!jsonObject.isNull("a8")) {
                        String value = jsonObject.getString("a8");
                        if (value != null && value.trim().length() > 0) {
                            record.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a9")) {
                        String value = jsonObject.getString("a9");
                        if (value != null && value.trim().length() > 0) {
                            record.setForwardCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("aa")) {
                        record.setDescription(jsonObject.getString("aa"));
                    }
                    if (!jsonObject.isNull("a10")) {
                        record.setTitle(jsonObject.getString("a10"));
                    }
                    if (!jsonObject.isNull("a11")) {
                        record.setListenCount(jsonObject.getInt("a11"));
                    }
                    if (!jsonObject.isNull("a12")) {
                        record.setLikeCount(jsonObject.getInt("a12"));
                    }
                    if (!jsonObject.isNull("a13")) {
                        record.setMicHead(jsonObject.getString("a13"));
                    }
                    if (!jsonObject.isNull("a14")) {
                        record.setSourceName(jsonObject.getString("a14"));
                    }
                    if (!jsonObject.isNull("jumpTermK") && !jsonObject.isNull("jumpTermV")) {
                        JSONArray keyArray = jsonObject.optJSONArray("jumpTermK");
                        JSONArray valueArray = jsonObject.optJSONArray("jumpTermV");
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<String> keys = new ArrayList<>();
                        if (keyArray.length() > 0 && valueArray.length() > 0 && keyArray.length() == valueArray.length()) {
                            for (int j = 0; j < keyArray.length(); j++) {
                                keys.add(keyArray.getString(j));
                                values.add(valueArray.getString(j));
                            }
                        }
                        if (keys.size() > 0 && values.size() > 0 && keys.size() == values.size()) {
                            record.setJumpKeys(keys);
                            record.setJumpValues(values);
                        }
                    }
                    if (!jsonObject.isNull("mId")) {
                        record.setMediaId(jsonObject.optString("mId"));
                    }
                    if (!jsonObject.isNull("album")) {
                        record.setAlbum(jsonObject.optInt("album") == 1);
                    }
                    if (!jsonObject.isNull("a16")) {
                        record.setAlbumName(jsonObject.optString("a16"));
                    }
                    if (!jsonObject.isNull("a17")) {
                        record.setAlbumPic(jsonObject.optString("a17"));
                    }
                    if (!jsonObject.isNull("a18")) {
                        record.setAlbumRecordCount(jsonObject.optInt("a18"));
                    }
                    if (!jsonObject.isNull("a19")) {
                        record.setAlbumPosition(jsonObject.optInt("a19"));
                    }
                    if (!jsonObject.isNull("a20")) {
                        record.setMediaId(jsonObject.optString("a20"));
                    }
                    if (!jsonObject.isNull("weight")) {
                        record.weight = jsonObject.optInt("weight");
                    }
                    if (record.getSourceId() != null && record.getSourceId().trim().length() > 0) {
                        record.setDisplayName(record.getSourceName());
                    } else {
                        record.setDisplayName(userName);
                    }
                    list.add(record);
                }
            }
            page.records = list;
            return page;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Parses a song ranking reply into PetRankItems. It throws DataException for a blank body, a
     * refused reply or malformed JSON, and returns null when the "c" array is absent. Head URLs
     * are relative to the top-level "a" prefix.
     */
    private ArrayList<PetRankItem> parseSongBang(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("0") && String.valueOf(1).equals(object.getString("0"))) {
                throw new DataException();
            }
            boolean noPrefix = object.isNull("a");
            ArrayList<PetRankItem> list = null;
            String headPrefix;
            if (!noPrefix) {
                headPrefix = object.getString("a");
            } else {
                headPrefix = null;
            }
            String petIconPrefix = JsonUtil.getString(object, "peti");
            if (!object.isNull("c")) {
                JSONArray jsonArray = object.getJSONArray("c");
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PetRankItem item = new PetRankItem();
                    if (!jsonObject.isNull("c1")) {
                        item.setUserId(jsonObject.getString("c1"));
                    }
                    if (!jsonObject.isNull("c2")) {
                        // The head image is built as the prefix plus the "c2" value. The prefix
                        // stays the same for the whole list.
                        item.setHeadUrl(headPrefix + jsonObject.getString("c2"));
                    }
                    if (!jsonObject.isNull("c3")) {
                        item.setNickName(jsonObject.getString("c3"));
                    }
                    if (!jsonObject.isNull("c4")) {
                        item.setRecordId(jsonObject.getString("c4"));
                    }
                    if (!jsonObject.isNull("c5")) {
                        item.setSongName(jsonObject.getString("c5"));
                    }
                    if (!jsonObject.isNull("c6")) {
                        String value = jsonObject.getString("c6");
                        if (value != null && value.trim().length() > 0) {
                            item.setScore(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("c7")) {
                        item.setTime(jsonObject.getString("c7"));
                    }
                    if (!jsonObject.isNull("ca")) {
                        String value = jsonObject.getString("ca");
                        if (value != null && value.trim().length() > 0) {
                            // Rank and flower count arrive as strings. A blank value is skipped,
                            // and a non-numeric one escapes as NumberFormatException, which is not
                            // a JSONException.
                            item.setRank(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("cb")) {
                        String value = jsonObject.getString("cb");
                        if (value != null && value.trim().length() > 0) {
                            item.setFlowerCount(Integer.parseInt(value));
                        }
                    }
                    item.setPetCount(JsonUtil.getInt(jsonObject, "petc"));
                    item.setPetLevel(JsonUtil.getInt(jsonObject, "petl"));
                    item.setPetIconPrefix(petIconPrefix);
                    list.add(item);
                }
            }
            return list;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Sends a share or repost as a GET with the content URL-encoded. addShare passes type 1 and
     * addRepost type 2. The reply goes through parseMessageResult, so "0" comes back on success
     * and the server message otherwise.
     */
    private String submitShare(String userId, String forwardingId, String content, int type) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_SHARE_URL3) + "?user_id=" + userId + "&forwarding_id=" + forwardingId
                + "&content=" + URLEncoder.encode(content) + "&type=" + type;
        try {
            return parseMessageResult(httpClient.sendGet(url));
        } catch (Exception e) {
            // Any failure in sending or parsing is rethrown as a plain Exception carrying only the
            // message. The NetworkException thrown earlier is outside this try and keeps its type.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Reports the server's integer reply. It starts at 1, so an empty reply, a network error or
     * non-numeric text all return 1, and only a parsed number replaces it. Only recommendChorus
     * calls it, always with type 1.
     */
    private int setRecommendChorus(String recordId, String chorusId, int type) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        int result = 1;
        String url = UrlConfig.getUrlForPath(ApiEndpoint.SET_RECOMMAND_CHORUS_REC) + "?record_id=" + recordId + "&chorus_id="
                + chorusId + "&type=" + type;
        try {
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                result = Integer.parseInt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as setRecommendChorus: 1 unless the reply body parses as an integer, in which
     * case that integer is returned.
     */
    private int setRecordWeight(String recordId, int weight, int type) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        int result = 1;
        String url = UrlConfig.getUrlForPath(ApiEndpoint.SET_REC_WEIGHT) + "?record_id=" + recordId + "&weight=" + weight
                + "&type=" + type;
        try {
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                result = Integer.parseInt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the status query as a GET. A failed request is printed and leaves the response null,
     * which then makes parseUserStatuses throw DataException. The owner fields are passed through
     * for the parser to stamp onto every record.
     */
    private ArrayList<ShareRecord> requestUserStatuses(String userId, int page, int pageSize, String lastId, int source,
            String ownerId, String ownerName, String ownerHeadUrl) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_STATUSES) + "?user_id=" + userId + "&page=" + page
                + "&page_size=" + pageSize + "&last_id=" + lastId + "&source=" + source;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseUserStatuses(response, ownerId, ownerName, ownerHeadUrl);
    }

    /**
     * Same request as requestUserStatuses, but the reply is parsed into a ShareRecordPage, so the
     * reply code and more-pages flag are kept as well.
     */
    private ShareRecordPage requestUserStatusPage(String userId, int page, int pageSize, String lastId, int source,
            String ownerId, String ownerName, String ownerHeadUrl) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_STATUSES) + "?user_id=" + userId + "&page=" + page
                + "&page_size=" + pageSize + "&last_id=" + lastId + "&source=" + source;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseUserStatusPage(response, ownerId, ownerName, ownerHeadUrl);
    }

    /**
     * Returns "0" when the reply's "o" is "0", otherwise the "m" message, or null for a blank
     * body, malformed JSON or a failure reply without "m".
     */
    private String parseFamilyResult(String json) {
        String message = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o") && "0".equals(object.optString("o"))) {
                    return "0";
                }
                if (!object.isNull("m")) {
                    message = object.optString("m");
                }
            } catch (JSONException e) {}
        }
        return message;
    }

    /**
     * Parses one share's detail object. A blank body throws DataException, as does an "o" of "1",
     * since that throw is not a JSONException. Malformed JSON returns null. A JSON error while
     * reading fields returns the record filled up to the failing key.
     */
    private ShareRecord parseShareDetails(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        String urlPrefix = null;
        JSONObject object;
        ShareRecord record;
        try {
            object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            record = new ShareRecord();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (!object.isNull("b")) {
                record.setId(object.getString("b"));
            }
            if (!object.isNull("c")) {
                // The raw integer type is converted by ShareRecord.toShareType, not by the inline
                // table used in parseUserStatuses.
                record.setType(ShareRecord.toShareType(object.getInt("c")));
            }
            if (!object.isNull("w")) {
                urlPrefix = object.getString("w");
            }
            if (!object.isNull("d")) {
                record.setUserId(object.getString("d"));
            }
            if (!object.isNull("e")) {
                record.setUserName(urlPrefix + object.getString("e"));
            }
            if (!object.isNull("f")) {
                record.setHeadUrl(object.getString("f"));
            }
            if (!object.isNull("g")) {
                record.setContent(object.getString("g"));
            }
            if (!object.isNull("h")) {
                record.setSongName(object.getString("h"));
            }
            if (!object.isNull("i")) {
                record.setTime(object.getString("i"));
            }
            if (!object.isNull("j")) {
                record.setCommentCount(object.getInt("j"));
            }
            if (!object.isNull("k")) {
                record.setForwardCount(object.getInt("k"));
            }
            if (!object.isNull("l")) {
                record.setRecordId(object.getString("l"));
            }
            if (!object.isNull("m")) {
                record.setSourceName(object.getString("m"));
            }
            if (!object.isNull("n")) {
                // The original title is kept separately, and the display title starts out equal to
                // it.
                record.setOriginalTitle(object.getString("n"));
                record.setTitle(record.getOriginalTitle());
            }
            if (!object.isNull("p")) {
                record.setLikeCount(object.getInt("p"));
            }
            if (!object.isNull("q")) {
                record.setListenCount(object.getInt("q"));
            }
            if (!object.isNull("r")) {
                record.setMicHead(object.getString("r"));
            }
            if (!object.isNull("s")) {
                record.setImageUrl(urlPrefix + object.getString("s"));
            }
            // This runs before the album and jump fields, so it depends only on the source and
            // user fields read above it.
            if (record.getSourceId() != null && record.getSourceId().trim().length() > 0) {
                record.setDisplayName(record.getSourceName());
            } else {
                record.setDisplayName(record.getUserName());
            }
            if (!object.isNull("album")) {
                record.setAlbum(object.optInt("album") == 1);
            }
            if (!object.isNull("ap")) {
                record.setAlbumPosition(object.optInt("ap"));
            }
            if (!object.isNull("ar")) {
                record.setAlbumRecordCount(object.optInt("ar"));
            }
            if (!object.isNull("aPic")) {
                record.setAlbumPic(object.optString("aPic"));
            }
            if (!object.isNull("jumpTermK") && !object.isNull("jumpTermV")) {
                JSONArray keyArray = object.optJSONArray("jumpTermK");
                JSONArray valueArray = object.optJSONArray("jumpTermV");
                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                if (keyArray.length() > 0 && valueArray.length() > 0 && keyArray.length() == valueArray.length()) {
                    for (int i = 0; i < keyArray.length(); i++) {
                        keys.add(keyArray.getString(i));
                        values.add(valueArray.getString(i));
                    }
                }
                if (keys.size() > 0 && values.size() > 0 && keys.size() == values.size()) {
                    record.setJumpKeys(keys);
                    record.setJumpValues(values);
                }
            }
            if (!object.isNull("weight")) {
                record.weight = object.optInt("weight");
            }
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Parses a single comment. A blank body or an "o" of "1" throws DataException. A JSON error
     * after the object exists returns the comment filled so far, and a JSON error before that
     * returns null.
     */
    private Comment parseCommentReply(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        Comment comment = null;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            comment = new Comment();
            if (!object.isNull("a")) {
                comment.setId(object.getString("a"));
            }
            if (!object.isNull("b")) {
                comment.setUserId(object.getString("b"));
            }
            if (!object.isNull("c")) {
                comment.setUserName(object.getString("c"));
            }
            if (!object.isNull("d")) {
                comment.setHeadUrl(object.getString("d"));
            }
            if (!object.isNull("e")) {
                comment.setContent(object.getString("e"));
            }
            if (!object.isNull("f")) {
                comment.setTime(object.getString("f"));
            }
            if (!object.isNull("g")) {
                comment.setRecordId(object.getString("g"));
            }
            if (!object.isNull("h")) {
                comment.setSongName(object.getString("h"));
            }
            if (!object.isNull("i")) {
                // Setting a source name also sets the display name right away. Without "i", the
                // display name keeps the comment's default.
                comment.setSourceName(object.getString("i"));
                comment.setDisplayName(comment.getSourceName());
            }
            if (!object.isNull("j")) {
                comment.setSourceId(object.getString("j"));
            }
            if (!object.isNull("k")) {
                comment.setFloor(object.getInt("k"));
            }
            if (!object.isNull("l")) {
                comment.setReplyCount(object.getInt("l"));
            }
            if (!object.isNull("p")) {
                comment.setMicHead(object.getString("p"));
            }
            if (!object.isNull("q")) {
                comment.setAudioUrl(object.getString("q"));
            }
            if (!object.isNull("jumpTermK") && !object.isNull("jumpTermV")) {
                JSONArray keyArray = object.optJSONArray("jumpTermK");
                JSONArray valueArray = object.optJSONArray("jumpTermV");
                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                if (keyArray.length() > 0 && valueArray.length() > 0 && keyArray.length() == valueArray.length()) {
                    for (int i = 0; i < keyArray.length(); i++) {
                        keys.add(keyArray.getString(i));
                        values.add(valueArray.getString(i));
                    }
                }
                if (keys.size() > 0 && values.size() > 0 && keys.size() == values.size()) {
                    comment.setJumpKeys(keys);
                    comment.setJumpValues(values);
                }
            }
            if (!object.isNull("weight")) {
                comment.weight = object.optInt("weight");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Copies the code, the "a" payload and the message into an ApiResult. It returns null for a
     * blank body or unparsable JSON, because the result object is created only after parsing
     * succeeds.
     */
    private ApiResult parseRecMp3(String json) {
        ApiResult result = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                result = new ApiResult();
                if (!object.isNull("o")) {
                    result.code = object.optInt("o");
                }
                if (!object.isNull("a")) {
                    result.data = object.optString("a");
                }
                if (!object.isNull("m")) {
                    result.message = object.optString("m");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Returns the lead song id from "a". It returns null when "o" is "1" and the literal "2" when
     * "o" is "2". queryLeadSong turns that "2" into an exception. Malformed JSON also yields null.
     */
    private String parseLeadSongId(String json) {
        String leadId = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o")) {
                    if ("1".equals(object.getString("o"))) {
                        return null;
                    }
                    if ("2".equals(object.getString("o"))) {
                        return "2";
                    }
                }
                if (!object.isNull("a")) {
                    leadId = object.getString("a");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return leadId;
    }

    /**
     * Builds a BridgeRequest from share info and echoes back the requested id and type. It returns
     * null when "success" is "0", for a blank body or when the JSON cannot be parsed.
     */
    private BridgeRequest parseShareInfo(String json, String id, int type) {
        BridgeRequest shareInfo = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("success") && "0".equals(object.getString("success"))) {
                    return null;
                }
                BridgeRequest info = new BridgeRequest();
                if (!object.isNull("song_name")) {
                    info.setSongName(object.getString("song_name"));
                }
                if (!object.isNull("nick_name")) {
                    info.setNickName(object.getString("nick_name"));
                }
                if (!object.isNull("head_url")) {
                    info.setHeadUrl(object.getString("head_url"));
                }
                if (!object.isNull("play_url")) {
                    info.setPlayUrl(object.getString("play_url"));
                }
                if (!object.isNull("mp3_url")) {
                    info.setMp3Url(object.getString("mp3_url"));
                }
                // The id and type come from the request, not the reply, so the caller gets back
                // exactly what it asked for.
                info.setId(id);
                info.setType(type);
                shareInfo = info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareInfo;
    }

    /**
     * Builds a page of honour groups, each with optional songs. A blank body gives null. The page
     * exists once the outer JSON parses, so a later JSON error returns a partly filled page.
     */
    private HonourPage parseHonourList(String json) {
        HonourPage page = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                page = new HonourPage();
                if (!object.isNull("o")) {
                    page.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    page.message = object.optString("m");
                }
                if (!object.isNull("np")) {
                    page.hasMore = object.optInt("np") == 1;
                }
                ArrayList<HonourGroup> groups = new ArrayList<>();
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    // An empty "a" array still sets groups to an empty list, while a missing "a"
                    // leaves groups untouched.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject != null) {
                                HonourGroup group = new HonourGroup();
                                if (!jsonObject.isNull("a1")) {
                                    group.title = jsonObject.optString("a1");
                                }
                                if (!jsonObject.isNull("a2")) {
                                    JSONArray songArray = jsonObject.getJSONArray("a2");
                                    // songs is assigned only for a non-empty "a2" array, so a
                                    // group with no songs keeps its default list.
                                    if (songArray != null && songArray.length() > 0) {
                                        ArrayList<HonourSong> songs = new ArrayList<>();
                                        for (int j = 0; j < songArray.length(); j++) {
                                            JSONObject songObject = songArray.getJSONObject(j);
                                            if (songObject != null) {
                                                HonourSong song = new HonourSong();
                                                if (!songObject.isNull("a21")) {
                                                    song.id = songObject.optString("a21");
                                                }
                                                if (!songObject.isNull("a22")) {
                                                    song.name = songObject.optString("a22");
                                                }
                                                if (!songObject.isNull("a23")) {
                                                    song.imageUrl = songObject.optString("a23");
                                                }
                                                if (!songObject.isNull("a24")) {
                                                    song.linkUrl = songObject.optString("a24");
                                                }
                                                songs.add(song);
                                            }
                                        }
                                        group.songs = songs;
                                    }
                                }
                                if (!jsonObject.isNull("a3")) {
                                    group.description = jsonObject.optString("a3");
                                }
                                groups.add(group);
                            }
                        }
                    }
                    page.groups = groups;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return page;
        }
        return null;
    }

    /**
     * Parses the repost page. JSONException propagates to the caller. A blank body or an "o" of
     * "1" gives null. The user list is set only when "b" is present.
     */
    private RepostPage parseRepostList(String json) throws JSONException {
        if (json != null && json.trim().length() != 0) {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && object.getString("o").equals("1")) {
                return null;
            }
            RepostPage page = new RepostPage();
            if (!object.isNull("a")) {
                // The total arrives as a string. Non-numeric text escapes as
                // NumberFormatException, which getRepostList catches and turns into a null return.
                page.setTotal(Integer.parseInt(object.getString("a")));
            }
            List<RepostUser> list = new ArrayList<>();
            if (!object.isNull("b")) {
                JSONArray array = new JSONArray(object.getString("b"));
                for (int i = 0; i < array.length(); i++) {
                    RepostUser user = new RepostUser();
                    JSONObject jsonObject = array.getJSONObject(i);
                    // optString with a null fallback keeps the id null when "b7" is missing
                    // instead of storing an empty string.
                    user.setId(jsonObject.optString("b7", null));
                    if (!jsonObject.isNull("b1")) {
                        user.setUserId(jsonObject.getString("b1"));
                    }
                    if (!jsonObject.isNull("b2")) {
                        user.setNickname(jsonObject.getString("b2"));
                    }
                    if (!jsonObject.isNull("b3")) {
                        user.setHeadUrl(jsonObject.getString("b3"));
                    }
                    if (!jsonObject.isNull("b4")) {
                        user.setContent(jsonObject.getString("b4"));
                    }
                    if (!jsonObject.isNull("b5")) {
                        user.setTime(jsonObject.getString("b5"));
                    }
                    if (!jsonObject.isNull("b6")) {
                        user.setLevel(jsonObject.getString("b6"));
                    }
                    list.add(user);
                }
                page.setUsers(list);
            }
            return page;
        }
        return null;
    }

    /**
     * Returns the "o" text itself when it parses to 0, and otherwise the "m" message or null. For
     * "o"="00" the method returns "00", not "0". A non-numeric "o" throws NumberFormatException,
     * which the JSONException handler does not catch.
     */
    private String parseMessageResult(String json) {
        String message = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o")) {
                    String code = object.optString("o");
                    if (Integer.parseInt(code) == 0) {
                        return code;
                    }
                }
                if (!object.isNull("m")) {
                    message = object.optString("m");
                }
            } catch (JSONException e) {}
        }
        return message;
    }

    /**
     * Copies code and message into an ApiResult. It returns null for a blank body and an empty
     * result for unparsable JSON, because the object is created before fields are read.
     */
    private ApiResult parseResult(String json) {
        ApiResult result = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                result = new ApiResult();
                if (!object.isNull("o")) {
                    result.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    result.message = object.optString("m");
                }
            } catch (JSONException e) {}
            return result;
        }
        return null;
    }

    /**
     * Returns null when "o" is "0" and the "m" message otherwise. A blank body throws
     * DataException, and malformed JSON returns null.
     */
    private String parseShieldResult(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        String message = null;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(0).equals(object.getString("o"))) {
                return null;
            }
            if (!object.isNull("m")) {
                message = object.optString("m");
            }
        } catch (JSONException e) {}
        return message;
    }

    /**
     * Reads order entries with an int id, a count and a name. entries is set only when "a" is a
     * non-empty array. A blank body gives null, and a JSON error returns what was read so far.
     */
    private SongOrderList parseSongOrderList(String json) {
        SongOrderList orderList = null;
        if (json != null && json.trim().length() != 0) {
            try {
                JSONObject object = new JSONObject(json);
                orderList = new SongOrderList();
                if (!object.isNull("o")) {
                    orderList.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    orderList.message = object.optString("m");
                }
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<SongOrderEntry> entries = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SongOrderEntry entry = new SongOrderEntry();
                            if (!jsonObject.isNull("a1")) {
                                entry.id = jsonObject.optInt("a1");
                            }
                            if (!jsonObject.isNull("a2")) {
                                entry.count = jsonObject.optInt("a2");
                            }
                            if (!jsonObject.isNull("a3")) {
                                entry.name = jsonObject.optString("a3");
                            }
                            entries.add(entry);
                        }
                        orderList.entries = entries;
                    }
                }
            } catch (JSONException e) {}
            return orderList;
        }
        return null;
    }

    /**
     * Like parseResult, but also stores the uploaded image's "url" in data.
     */
    private ApiResult parseUploadBgResult(String json) {
        ApiResult result = null;
        if (json != null && json.trim().length() != 0) {
            try {
                JSONObject object = new JSONObject(json);
                result = new ApiResult();
                if (!object.isNull("o")) {
                    result.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    result.message = object.optString("m");
                }
                if (!object.isNull("url")) {
                    result.data = object.optString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Maps a song list onto SongItem2. JSONException propagates, and a blank body or an "o" of "1"
     * gives null. Numeric fields use Integer.parseInt, so non-numeric text escapes as
     * NumberFormatException, which getBackList turns into DataException.
     */
    private ArrayList<SongItem2> parseBackList(String json) throws JSONException {
        if (json != null && json.trim().length() != 0) {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && object.getString("o").equals("1")) {
                return null;
            }
            ArrayList<SongItem2> list = new ArrayList<>();
            if (!object.isNull("a")) {
                JSONArray array = new JSONArray(object.getString("a"));
                for (int i = 0; i < array.length(); i++) {
                    SongItem2 song = new SongItem2();
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (!jsonObject.isNull("a1")) {
                        song.setId(jsonObject.getString("a1"));
                    }
                    if (!jsonObject.isNull("a2")) {
                        song.setSongName(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a3")) {
                        song.setSinger(jsonObject.getString("a3"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        song.setDuration(Integer.parseInt(jsonObject.getString("a4")));
                    }
                    if (!jsonObject.isNull("a5")) {
                        song.setMp3Url(jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        song.setLrcUrl(jsonObject.getString("a6"));
                    }
                    if (!jsonObject.isNull("a7")) {
                        song.setImageUrl(jsonObject.getString("a7"));
                    }
                    if (!jsonObject.isNull("a8")) {
                        song.setSize(Integer.parseInt(jsonObject.getString("a8")));
                    }
                    if (!jsonObject.isNull("a9")) {
                        song.setUserId(jsonObject.getString("a9"));
                    }
                    if (!jsonObject.isNull("a10")) {
                        song.setUploadTime(jsonObject.getString("a10"));
                    }
                    if (!jsonObject.isNull("a11")) {
                        song.setAccompanyUrl(jsonObject.getString("a11"));
                    }
                    if (!jsonObject.isNull("a12")) {
                        song.setStatusText(jsonObject.getString("a12"));
                    }
                    if (!jsonObject.isNull("a13")) {
                        song.setStatus(Integer.parseInt(jsonObject.getString("a13")));
                    }
                    if (!jsonObject.isNull("a14")) {
                        song.setDownloadCount(Integer.parseInt(jsonObject.getString("a14")));
                    }
                    if (!jsonObject.isNull("a15")) {
                        song.setSingCount(Integer.parseInt(jsonObject.getString("a15")));
                    }
                    if (!jsonObject.isNull("a16")) {
                        song.setChorusCount(Integer.parseInt(jsonObject.getString("a16")));
                    }
                    if (!jsonObject.isNull("a17")) {
                        song.setVersion(Integer.parseInt(jsonObject.getString("a17")));
                    }
                    if (!jsonObject.isNull("a18")) {
                        song.setNickName(jsonObject.getString("a18"));
                    }
                    if (!jsonObject.isNull("a19")) {
                        song.setHeadUrl(jsonObject.getString("a19"));
                    }
                    if (!jsonObject.isNull("a20")) {
                        int type = Integer.parseInt(jsonObject.getString("a20"));
                        // The server's chorus type 5 is stored as 2, and any other value is stored
                        // unchanged. parseFriendChorus and parseChorusSearch apply the same rule.
                        if (type == 5) {
                            song.setChorusType(2);
                        } else {
                            song.setChorusType(type);
                        }
                    }
                    if (!jsonObject.isNull("a23")) {
                        song.setLeadUrl(jsonObject.getString("a23"));
                    }
                    if (!jsonObject.isNull("a24")) {
                        song.setAudioUrl(jsonObject.getString("a24"));
                    }
                    if (!jsonObject.isNull("a25")) {
                        song.setKrcUrl(jsonObject.getString("a25"));
                    }
                    if (!jsonObject.isNull("a26")) {
                        song.setKgId(jsonObject.getString("a26"));
                    }
                    song.setExtra(JsonUtil.getString(jsonObject, "a27"));
                    list.add(song);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Builds blacklist entries. A blank body or an "o" of "1" throws DataException. Malformed JSON
     * or a missing "a" gives null. Gender and level must be numeric strings, or
     * NumberFormatException escapes.
     */
    private ArrayList<BlacklistEntry> parseBlacklist(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        ArrayList<BlacklistEntry> list = null;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            if (!object.isNull("a")) {
                JSONArray jsonArray = object.getJSONArray("a");
                ArrayList<BlacklistEntry> entries = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BlacklistEntry entry = new BlacklistEntry();
                    if (!jsonObject.isNull("a1")) {
                        entry.setUserId(jsonObject.getString("a1"));
                    }
                    if (!jsonObject.isNull("a2")) {
                        entry.setNickName(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a3")) {
                        entry.setHeadUrl(jsonObject.getString("a3"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        entry.setTime(jsonObject.getString("a4"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        entry.setGender(Integer.parseInt(jsonObject.optString("a5")));
                    }
                    if (!jsonObject.isNull("a6")) {
                        entry.setLevel(Integer.parseInt(jsonObject.optString("a6")));
                    }
                    entries.add(entry);
                }
                list = entries;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps the raw reply text in the result besides the parsed fields, so callers can inspect it.
     * JSONException from a malformed body propagates. A blank body gives null.
     */
    private UploadCheckResult parseUploadCheck(String json) throws JSONException {
        if (json != null && json.trim().length() > 0) {
            UploadCheckResult result = new UploadCheckResult();
            result.raw = json;
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o")) {
                result.result = object.optString("o");
            }
            if (!object.isNull("error_msg")) {
                result.errorMsg = object.optString("error_msg");
            }
            if (!object.isNull("a")) {
                result.userId = object.getString("a");
            }
            if (!object.isNull("b")) {
                result.recordId = object.getString("b");
            }
            return result;
        }
        return null;
    }

    /**
     * Builds a friend-chorus search page. Here hasMore is true for any non-zero "np", so "np"=2
     * counts as more, unlike the parsers that require exactly 1. A blank body or unparsable JSON
     * gives null.
     */
    private ChorusSearchPage parseFriendChorus(String json) {
        ChorusSearchPage page = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                ChorusSearchPage result = new ChorusSearchPage();
                if (!object.isNull("o")) {
                    result.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    result.message = object.optString("m");
                }
                if (!object.isNull("np")) {
                    result.hasMore = object.optInt("np") != 0;
                }
                String headUrl;
                if (!object.isNull("headUrl")) {
                    headUrl = object.optString("headUrl");
                } else {
                    headUrl = null;
                }
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    ArrayList<ChorusItem2> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ChorusItem2 item = new ChorusItem2();
                        if (!jsonObject.isNull("a1")) {
                            item.id = jsonObject.getString("a1");
                        }
                        if (!jsonObject.isNull("a2")) {
                            item.encodedId = jsonObject.getString("a2");
                        }
                        if (!jsonObject.isNull("a3")) {
                            item.fileName = jsonObject.getString("a3");
                        }
                        if (!jsonObject.isNull("a4")) {
                            // Head URLs are the top-level "headUrl" followed by the item's "a4"
                            // value.
                            item.headUrl = headUrl + jsonObject.getString("a4");
                        }
                        if (!jsonObject.isNull("a5")) {
                            item.audioUrl = jsonObject.getString("a5");
                        }
                        if (!jsonObject.isNull("a6")) {
                            item.lyricUrl = jsonObject.getString("a6");
                        }
                        if (!jsonObject.isNull("a7")) {
                            item.setSongName(jsonObject.getString("a7"));
                        }
                        if (!jsonObject.isNull("a8")) {
                            item.userId = jsonObject.getString("a8");
                        }
                        if (!jsonObject.isNull("a9")) {
                            item.nickName = jsonObject.getString("a9");
                        }
                        if (!jsonObject.isNull("a10")) {
                            item.createTime = jsonObject.getString("a10");
                        }
                        if (!jsonObject.isNull("a11")) {
                            String value = jsonObject.getString("a11");
                            if (value != null && value.trim().length() > 0) {
                                item.joinCount = Integer.parseInt(value);
                            }
                        }
                        if (!jsonObject.isNull("a12")) {
                            item.description = jsonObject.getString("a12");
                        }
                        if (!jsonObject.isNull("a13")) {
                            int groupType = jsonObject.getInt("a13");
                            if (groupType == 5) {
                                item.groupType = 2;
                            } else {
                                item.groupType = groupType;
                            }
                        }
                        if (!jsonObject.isNull("a14")) {
                            item.coverUrl = jsonObject.getString("a14");
                        }
                        if (!jsonObject.isNull("a15")) {
                            item.tag = jsonObject.getString("a15");
                        }
                        list.add(item);
                    }
                    result.itemList = list;
                }
                page = result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Parses two ranked sections: "a" with the lead songs and "b" with more songs. A blank body or
     * malformed JSON throws DataException. A non-zero value under key "0" returns null. A section
     * is attached to the page only when its key is present.
     */
    private LeadSongPage parseLeadSongList(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("0") && !"0".equals(object.getString("0"))) {
                return null;
            }
            LeadSongPage page = new LeadSongPage();
            LeadSongSection leadSection = new LeadSongSection();
            LeadSongSection moreSection = new LeadSongSection();
            if (!object.isNull("a")) {
                // Each section is nested JSON. optString returns it as text whether it arrived as
                // an object or a string, and it is parsed again here.
                String sectionJson = object.optString("a");
                JSONObject sectionObject = new JSONObject(sectionJson);
                if (!sectionObject.isNull("a1")) {
                    leadSection.title = sectionObject.optString("a1");
                }
                if (!sectionObject.isNull("a2")) {
                    JSONArray jsonArray = sectionObject.getJSONArray("a2");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<PetRankItem> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PetRankItem item = new PetRankItem();
                            if (!jsonObject.isNull("a20")) {
                                item.setUserId(jsonObject.getString("a20"));
                            }
                            if (!jsonObject.isNull("a21")) {
                                item.setHeadUrl(jsonObject.getString("a21"));
                            }
                            if (!jsonObject.isNull("a23")) {
                                item.setNickName(jsonObject.getString("a23"));
                            }
                            if (!jsonObject.isNull("a24")) {
                                item.setGender(jsonObject.optInt("a24"));
                            }
                            if (!jsonObject.isNull("a25")) {
                                item.setSongName(jsonObject.getString("a25"));
                            }
                            if (!jsonObject.isNull("a26")) {
                                item.setTime(jsonObject.getString("a26"));
                            }
                            if (!jsonObject.isNull("a27")) {
                                // Rank and flower count go through parseIntOrZero instead of
                                // Integer.parseInt.
                                item.setRank(AppUtils.parseIntOrZero(jsonObject.getString("a27")));
                            }
                            if (!jsonObject.isNull("a28")) {
                                item.setFlowerCount(AppUtils.parseIntOrZero(jsonObject.getString("a28")));
                            }
                            if (!jsonObject.isNull("a29")) {
                                item.setRecordId(jsonObject.getString("a29"));
                            }
                            list.add(item);
                        }
                        leadSection.songs = list;
                    }
                }
                page.leadSection = leadSection;
            }
            if (!object.isNull("b")) {
                String sectionJson = object.optString("b");
                JSONObject sectionObject = new JSONObject(sectionJson);
                if (!sectionObject.isNull("b1")) {
                    moreSection.title = sectionObject.optString("b1");
                }
                if (!sectionObject.isNull("b2")) {
                    JSONArray jsonArray = sectionObject.getJSONArray("b2");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<PetRankItem> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PetRankItem item = new PetRankItem();
                            if (!jsonObject.isNull("b20")) {
                                item.setUserId(jsonObject.getString("b20"));
                            }
                            if (!jsonObject.isNull("b21")) {
                                item.setHeadUrl(jsonObject.getString("b21"));
                            }
                            if (!jsonObject.isNull("b23")) {
                                item.setNickName(jsonObject.getString("b23"));
                            }
                            if (!jsonObject.isNull("b24")) {
                                item.setGender(jsonObject.optInt("b24"));
                            }
                            if (!jsonObject.isNull("b25")) {
                                item.setSongName(jsonObject.getString("b25"));
                            }
                            if (!jsonObject.isNull("b26")) {
                                item.setTime(jsonObject.getString("b26"));
                            }
                            if (!jsonObject.isNull("b27")) {
                                item.setRank(AppUtils.parseIntOrZero(jsonObject.getString("b27")));
                            }
                            if (!jsonObject.isNull("b28")) {
                                item.setFlowerCount(AppUtils.parseIntOrZero(jsonObject.getString("b28")));
                            }
                            if (!jsonObject.isNull("b29")) {
                                item.setRecordId(jsonObject.getString("b29"));
                            }
                            list.add(item);
                        }
                        moreSection.songs = list;
                    }
                }
                if (!sectionObject.isNull("b3")) {
                    // Only the second section carries a more-pages flag, and it is true only for
                    // exactly 1.
                    moreSection.hasMore = sectionObject.optInt("b3") == 1;
                }
                page.moreSection = moreSection;
            }
            return page;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Parses chorus-record search results. Compared with parseSearchRecords, it maps different
     * keys: "a6" is the score, parsed without a blank check, so "" throws NumberFormatException;
     * "a10"="1" means visible; and "a17"=0 marks the item free.
     */
    private ArrayList<AlbumItem> parseChorusRecords(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            String petIconPrefix = JsonUtil.getString(object, "peti");
            ArrayList<AlbumItem> list;
            if (!object.isNull("a")) {
                JSONArray jsonArray = object.getJSONArray("a");
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumItem albumItem = new AlbumItem();
                    if (!jsonObject.isNull("a1")) {
                        albumItem.setId(jsonObject.getString("a1"));
                    }
                    if (!jsonObject.isNull("a2")) {
                        albumItem.setImageUrl(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        albumItem.setSongName(jsonObject.getString("a4"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        albumItem.setSinger(jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        albumItem.setScore(Integer.parseInt(jsonObject.getString("a6")));
                    }
                    if (!jsonObject.isNull("a7")) {
                        String value = jsonObject.getString("a7");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setListenCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a8")) {
                        String value = jsonObject.getString("a8");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a10")) {
                        if ("1".equals(jsonObject.getString("a10"))) {
                            albumItem.setVisible(true);
                        } else {
                            albumItem.setVisible(false);
                        }
                    }
                    if (!jsonObject.isNull("a11")) {
                        albumItem.setUserId(jsonObject.getString("a11"));
                    }
                    if (!jsonObject.isNull("a12")) {
                        albumItem.setNickName(jsonObject.getString("a12"));
                    }
                    if (!jsonObject.isNull("a17")) {
                        // free is true only when "a17" is 0; any other number marks the item as
                        // not free.
                        albumItem.free = jsonObject.optInt("a17") == 0;
                    }
                    albumItem.setPetCount(JsonUtil.getInt(jsonObject, "petc"));
                    albumItem.setPetLevel(JsonUtil.getInt(jsonObject, "petl"));
                    albumItem.setPetIconPrefix(petIconPrefix);
                    albumItem.setWeight(JsonUtil.getInt(jsonObject, "wg"));
                    list.add(albumItem);
                }
            } else {
                list = null;
            }
            return list;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. There is no
     * locking, so the instance is shared by whoever calls first.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Parses the user's own chorus list into ChorusInfo entries with the same paging fields as
     * parseFriendChorus. Head URLs are "headUrl" plus "a9". A blank body or unparsable JSON gives
     * null.
     */
    private ChorusSearchPage parseMyChorus(String json) {
        ChorusSearchPage page = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                ChorusSearchPage result = new ChorusSearchPage();
                if (!object.isNull("o")) {
                    result.code = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    result.message = object.optString("m");
                }
                String headUrl;
                if (!object.isNull("headUrl")) {
                    headUrl = object.optString("headUrl");
                } else {
                    headUrl = null;
                }
                if (!object.isNull("np")) {
                    result.hasMore = object.optInt("np") != 0;
                }
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    ArrayList<ChorusInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ChorusInfo info = new ChorusInfo();
                        if (!jsonObject.isNull("a1")) {
                            info.setId(jsonObject.optString("a1"));
                        }
                        if (!jsonObject.isNull("a2")) {
                            info.setSongName(jsonObject.optString("a2"));
                        }
                        if (!jsonObject.isNull("a3")) {
                            info.setSingerName(jsonObject.optString("a3"));
                        }
                        if (!jsonObject.isNull("a4")) {
                            info.setUserId(jsonObject.optString("a4"));
                        }
                        if (!jsonObject.isNull("a5")) {
                            info.setUserName(jsonObject.optString("a5"));
                        }
                        if (!jsonObject.isNull("a6")) {
                            info.setCount(jsonObject.optInt("a6"));
                        }
                        if (!jsonObject.isNull("a7")) {
                            info.setTime(jsonObject.optString("a7"));
                        }
                        if (!jsonObject.isNull("a8")) {
                            info.setUrl(jsonObject.optString("a8"));
                        }
                        if (!jsonObject.isNull("a9")) {
                            info.setHeadUrl(headUrl + jsonObject.optString("a9"));
                        }
                        if (!jsonObject.isNull("a10")) {
                            info.setCoverUrl(jsonObject.optString("a10"));
                        }
                        if (!jsonObject.isNull("a11")) {
                            info.setDescription(jsonObject.optString("a11"));
                        }
                        list.add(info);
                    }
                    result.infoList = list;
                }
                page = result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Parses a chorus record page. Page info is attached only when both "c" and "d" are present.
     * The records list is always set, and is empty when "a" is missing. Blank input, a refused
     * reply or malformed JSON throw DataException.
     */
    private ChorusPage parseMyRecordChorus(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                throw new DataException();
            }
            ChorusPage page;
            if (!object.isNull("c") && !object.isNull("d")) {
                page = new ChorusPage();
                PageInfo pageInfo = new PageInfo();
                // Current and total page arrive as strings. A non-numeric value escapes as
                // NumberFormatException, which getMyRecordChorus does not catch.
                pageInfo.setCurrentPage(Integer.parseInt(object.getString("c")));
                pageInfo.setTotalPage(Integer.parseInt(object.getString("d")));
                if (!object.isNull("np")) {
                    pageInfo.setHasMore(JsonUtil.getInt(object, "np") != 0);
                }
                page.setPageInfo(pageInfo);
            } else {
                page = null;
            }
            String imagePrefix;
            if (!object.isNull("b")) {
                imagePrefix = object.getString("b");
            } else {
                imagePrefix = null;
            }
            if (!object.isNull("a")) {
                // A page without "c" or "d" is still created here, so a reply with records but no
                // paging returns records with no PageInfo.
                if (page == null) {
                    page = new ChorusPage();
                }
                JSONArray jsonArray = object.getJSONArray("a");
                ArrayList<AlbumItem> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumItem albumItem = new AlbumItem();
                    if (!jsonObject.isNull("a1")) {
                        albumItem.setSongName(jsonObject.getString("a1"));
                    }
                    if (!jsonObject.isNull("a2")) {
                        albumItem.setId(jsonObject.getString("a2"));
                    }
                    if (!jsonObject.isNull("a5")) {
                        albumItem.setImageUrl(imagePrefix + jsonObject.getString("a5"));
                    }
                    if (!jsonObject.isNull("a15")) {
                        albumItem.setTime(jsonObject.getString("a15"));
                    }
                    if (!jsonObject.isNull("a3")) {
                        albumItem.setSinger(jsonObject.getString("a3"));
                    }
                    if (!jsonObject.isNull("a6")) {
                        albumItem.setDescription(jsonObject.getString("a6"));
                    }
                    if (!jsonObject.isNull("a4")) {
                        albumItem.setListenCount(jsonObject.getInt("a4"));
                    }
                    if (!jsonObject.isNull("a10")) {
                        String value = jsonObject.getString("a10");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a8")) {
                        String value = jsonObject.getString("a8");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setFlowerCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a9")) {
                        String value = jsonObject.getString("a9");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setShareCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a12")) {
                        String value = jsonObject.getString("a12");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setScore(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a14")) {
                        String value = jsonObject.getString("a14");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setWeight(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("a13")) {
                        if ("1".equals(jsonObject.getString("a13"))) {
                            albumItem.setVisible(true);
                        } else {
                            albumItem.setVisible(false);
                        }
                    }
                    if (!jsonObject.isNull("a19")) {
                        albumItem.free = jsonObject.optInt("a19") == 0;
                    }
                    // The pet count for these records is read from "a11".
                    albumItem.setPetCount(JsonUtil.getInt(jsonObject, "a11"));
                    list.add(albumItem);
                }
                page.setRecords(list);
            } else {
                if (page == null) {
                    page = new ChorusPage();
                }
                page.setRecords(new ArrayList<>());
            }
            if (!object.isNull("e")) {
                // This is the only write to the shared nextPage cursor. A reply without "e" leaves
                // the value from the previous call.
                nextPage = object.optInt("e");
            }
            return page;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Reads "dataList", which is delivered as a string holding a JSON array. A blank body or
     * "success"="0" throws DataException. JSONException propagates to the caller.
     */
    private ArrayList<RandomSong> parseRandomListenList(String json) throws JSONException, DataException {
        if (json == null || json.trim().length() == 0) {
            throw new DataException();
        }
        JSONObject object = new JSONObject(json);
        if (!object.isNull("success") && object.getString("success").equals("0")) {
            throw new DataException();
        }
        ArrayList<RandomSong> list = new ArrayList<>();
        if (!object.isNull("dataList")) {
            JSONArray array = new JSONArray(object.getString("dataList"));
            for (int i = 0; i < array.length(); i++) {
                RandomSong song = new RandomSong();
                JSONObject jsonObject = array.getJSONObject(i);
                if (!jsonObject.isNull("id")) {
                    song.setId(jsonObject.getString("id"));
                }
                if (!jsonObject.isNull("song_name")) {
                    song.setSongName(jsonObject.getString("song_name"));
                }
                if (!jsonObject.isNull("user_name")) {
                    song.setUserName(jsonObject.getString("user_name"));
                }
                if (!jsonObject.isNull("user_head_url")) {
                    song.setHeadUrl(jsonObject.getString("user_head_url"));
                }
                if (!jsonObject.isNull("songHeadUrl")) {
                    song.songHeadUrl = jsonObject.getString("songHeadUrl");
                }
                list.add(song);
            }
        }
        return list;
    }

    /**
     * Parses chorus search results. Three top-level prefixes apply: "a" for the file, "b" for the
     * head image and "c" for audio, lyrics and cover. A blank body, a refused reply or unparsable
     * JSON return null.
     */
    private ArrayList<ChorusItem2> parseChorusSearch(String json) {
        ArrayList<ChorusItem2> list = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("0") && String.valueOf(1).equals(object.getString("0"))) {
                    return null;
                }
                ArrayList<ChorusItem2> items = new ArrayList<>();
                String filePrefix;
                if (!object.isNull("a")) {
                    filePrefix = object.getString("a");
                } else {
                    filePrefix = null;
                }
                String headPrefix;
                if (!object.isNull("b")) {
                    headPrefix = object.getString("b");
                } else {
                    headPrefix = null;
                }
                String mediaPrefix;
                if (!object.isNull("c")) {
                    mediaPrefix = object.getString("c");
                } else {
                    mediaPrefix = null;
                }
                object.isNull("d");
                if (!object.isNull("e")) {
                    JSONArray jsonArray = object.getJSONArray("e");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ChorusItem2 item = new ChorusItem2();
                        if (!jsonObject.isNull("e1")) {
                            item.id = jsonObject.getString("e1");
                        }
                        if (!jsonObject.isNull("e2")) {
                            item.fileName = jsonObject.getString("e2");
                        }
                        if (!jsonObject.isNull("e3")) {
                            item.headUrl = headPrefix + jsonObject.getString("e3");
                        }
                        if (!jsonObject.isNull("e4")) {
                            item.audioUrl = mediaPrefix + jsonObject.getString("e4");
                        }
                        if (!jsonObject.isNull("e5")) {
                            item.lyricUrl = mediaPrefix + jsonObject.getString("e5");
                        }
                        if (!jsonObject.isNull("e6")) {
                            item.setSongName(jsonObject.getString("e6"));
                        }
                        if (!jsonObject.isNull("e7")) {
                            item.userId = jsonObject.getString("e7");
                        }
                        if (!jsonObject.isNull("e8")) {
                            item.nickName = jsonObject.getString("e8");
                        }
                        if (!jsonObject.isNull("e9")) {
                            item.createTime = jsonObject.getString("e9");
                        }
                        if (!jsonObject.isNull("ea")) {
                            String value = jsonObject.getString("ea");
                            if (value != null && value.trim().length() > 0) {
                                item.joinCount = Integer.parseInt(value);
                            }
                        }
                        if (!jsonObject.isNull("eb")) {
                            item.description = jsonObject.getString("eb");
                        }
                        if (!jsonObject.isNull("ec")) {
                            item.tag = jsonObject.getString("ec");
                        }
                        // The file URL and encoded id are derived after the item's fields are
                        // read, so they use the "e2" name and "e1" id of the same item.
                        item.fileUrl = filePrefix + item.fileName;
                        item.encodedId = AppUtils.encodeId(item.id);
                        if (!jsonObject.isNull("ed")) {
                            int groupType = jsonObject.getInt("ed");
                            if (groupType == 5) {
                                item.groupType = 2;
                            } else {
                                item.groupType = groupType;
                            }
                        }
                        if (!jsonObject.isNull("ef")) {
                            item.coverUrl = mediaPrefix + jsonObject.getString("ef");
                        }
                        // Every item from this parser is tagged with source 2.
                        item.source = 2;
                        items.add(item);
                    }
                }
                list = items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Fetches share info for an id and type and returns null for an empty reply. Any failure
     * inside the try is rethrown as a plain Exception with the original message only.
     */
    private BridgeRequest requestShareInfo(String id, int type) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        BridgeRequest shareInfo = null;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_ORG_SHARE_INFO) + "?id=" + id + "&type=" + type;
            String response = httpClient.sendGet(url);
            return response != null && response.trim().length() > 0 ? parseShareInfo(response, id, type) : shareInfo;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Parses the user's own records. It always returns a list, empty when "p" is missing, or
     * throws DataException for blank input, a refused reply or malformed JSON. Image URLs are the
     * "n" prefix plus "p3".
     */
    private ArrayList<AlbumItem> parseMyRecords(String json) throws DataException {
        if (json == null || json.trim().length() <= 0) {
            throw new DataException();
        }
        ArrayList<AlbumItem> list = new ArrayList<>();
        try {
            String empty = null;
            JSONObject object = new JSONObject(json);
            if (!object.isNull("0") && String.valueOf(1).equals(object.getString("0"))) {
                throw new DataException();
            }
            String imagePrefix = !object.isNull("n") ? object.getString("n") : empty;
            String petIconPrefix = JsonUtil.getString(object, "peti");
            if (!object.isNull("p")) {
                JSONArray jsonArray = object.getJSONArray("p");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumItem albumItem = new AlbumItem();
                    if (!jsonObject.isNull("p1")) {
                        albumItem.setSongName(jsonObject.getString("p1"));
                    }
                    if (!jsonObject.isNull("p2")) {
                        albumItem.setId(jsonObject.getString("p2"));
                    }
                    if (!jsonObject.isNull("p3")) {
                        albumItem.setImageUrl(imagePrefix + jsonObject.getString("p3"));
                    }
                    if (!jsonObject.isNull("p4")) {
                        albumItem.setTime(jsonObject.getString("p4"));
                    }
                    if (!jsonObject.isNull("p5")) {
                        albumItem.setSinger(jsonObject.getString("p5"));
                    }
                    if (!jsonObject.isNull("p6")) {
                        albumItem.setDescription(jsonObject.getString("p6"));
                    }
                    if (!jsonObject.isNull("p7")) {
                        String value = jsonObject.getString("p7");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setListenCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("p8")) {
                        String value = jsonObject.getString("p8");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setCommentCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("p9")) {
                        String value = jsonObject.getString("p9");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setFlowerCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("pa")) {
                        String value = jsonObject.getString("pa");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setShareCount(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("pb")) {
                        albumItem.setUserId(jsonObject.getString("pb"));
                    }
                    if (!jsonObject.isNull("pc")) {
                        albumItem.setNickName(jsonObject.getString("pc"));
                    }
                    if (!jsonObject.isNull("pd")) {
                        if ("1".equals(jsonObject.getString("pd"))) {
                            // "pd"="1" marks the record as a chorus. Any other present value marks
                            // it as solo.
                            albumItem.setChorus(true);
                        } else {
                            albumItem.setChorus(false);
                        }
                    }
                    if (!jsonObject.isNull("pe")) {
                        String value = jsonObject.getString("pe");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setScore(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("pf")) {
                        String value = jsonObject.getString("pf");
                        if (value != null && value.trim().length() > 0) {
                            albumItem.setWeight(Integer.parseInt(value));
                        }
                    }
                    if (!jsonObject.isNull("pg")) {
                        if ("1".equals(jsonObject.getString("pg"))) {
                            albumItem.setVisible(true);
                        } else {
                            albumItem.setVisible(false);
                        }
                    }
                    albumItem.setPetImage(JsonUtil.getString(jsonObject, "pi"));
                    albumItem.setPetCount(JsonUtil.getInt(jsonObject, "petc"));
                    albumItem.setPetLevel(JsonUtil.getInt(jsonObject, "petl"));
                    albumItem.setPetIconPrefix(petIconPrefix);
                    list.add(albumItem);
                }
            }
            return list;
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    /**
     * Pages the random-listen list. Every failure, from the request, from the parser's own
     * DataException or from a JSONException, is rethrown as a fresh DataException.
     */
    public ArrayList<RandomSong> getRandomListenList(int page, int pageSize) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.RANDOM_LISTEN_LIST) + "?page=" + page + "&pageSize=" + pageSize;
        try {
            return parseRandomListenList(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Returns null when offline and also on any failure. A logged-out user is sent as user id "0".
     * The record id goes through AppUtils.encodeId before it is put in the query.
     */
    public ApiResult getRecMp3(String id) {
        boolean available = HttpClientUtil.isNetworkAvailable();
        ApiResult result = null;
        if (!available) {
            return null;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String currentUserId = UserSession.getInstance().getUserId();
        String userId = currentUserId == null || currentUserId.trim().length() <= 0 ? "0" : currentUserId;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_REC_MP3) + "?channel_id=" + DeviceInfo.getChannelId()
                    + "&user_id=" + userId + "&platform=" + DeviceInfo.getPlatformCode() + "&client_version="
                    + DeviceInfo.getVersionName() + "&id=" + AppUtils.encodeId(id);
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                result = parseRecMp3(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs one search request and parses the reply three times into [total, records, next-page
     * flag]. An empty or null word returns null without touching the network.
     */
    public Object[] querySpaceRecordsWithCount(String userId, String curUserId, int page, int pageSize, String word)
            throws NetworkException, DataException {
        if (word != null && word.length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            Object[] result = new Object[3];
            try {
                String response = httpClient.sendGet(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_SPACE_REC) + "?user_id="
                        + userId + "&cur_user_id=" + curUserId + "&page=" + page + "&page_size=" + pageSize + "&word="
                        + URLEncoder.encode(word, "UTF-8"));
                // parseTotal runs first and never throws. If parseSearchRecords then throws, for
                // example on "o"="1", the catch leaves slots 1 and 2 null while slot 0 holds 0.
                result[0] = parseTotal(response);
                result[1] = parseSearchRecords(response);
                result[2] = parseNextPage(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Posts page and pageSize in the encrypted body. The reply goes through parseRecommendRecords,
     * and any failure becomes DataException.
     */
    public ArrayList<ShareRecord> getRecommendRecordList(int page, int pageSize) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        ArrayList<ShareRecord> list = null;
        try {
            String params = "page=" + page + "&pageSize=" + pageSize;
            String response = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.GET_RECOMMENT_RECORD_LIST),
                    KCryptor.encrypt(params.getBytes("UTF-8")));
            if (response != null && response.trim().length() > 0) {
                list = parseRecommendRecords(response);
                // Only a non-empty first page is written to the recommend cache, so later pages or
                // empty replies never replace a cached first page.
                if (page == 1 && list != null && list.size() > 0) {
                    DataCache.INSTANCE.save(StorageUtil.Companion.getRecommendCachePath(), response);
                }
            }
            return list;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Same request as querySpaceRecordsWithCount but keeps only the record list. Parse errors,
     * including a refused reply, are printed and give null.
     */
    public ArrayList<AlbumItem> querySpaceRecords(String userId, String curUserId, int page, int pageSize, String word)
            throws NetworkException, DataException {
        ArrayList<AlbumItem> list = null;
        if (word != null && word.length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                list = parseSearchRecords(httpClient.sendGet(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_SPACE_REC)
                        + "?user_id=" + userId + "&cur_user_id=" + curUserId + "&page=" + page + "&page_size=" + pageSize
                        + "&word=" + URLEncoder.encode(word, "UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        return null;
    }

    /**
     * A failed request leaves the response null, so parseMyRecords throws DataException rather
     * than returning an empty list.
     */
    public ArrayList<AlbumItem> getMyRecordList(String userId, String curUserId, String page, String pageSize)
            throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_MY_REC_LIST) + "?user_id=" + userId + "&cur_user_id=" + curUserId
                + "&page=" + page + "&page_size=" + pageSize;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseMyRecords(response);
    }

    /**
     * Unlike querySpaceRecords, parse failures propagate here: a null response or a refused reply
     * surfaces as DataException. A blank word returns null before any network check.
     */
    public ArrayList<AlbumItem> searchUserRecords(String userId, String curUserId, String page, String pageSize, String word)
            throws NetworkException, DataException {
        String response = null;
        if (word != null && word.length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String url;
            try {
                url = UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_USER_RECORD) + "?user_id=" + userId + "&cur_user_id="
                        + curUserId + "&page=" + page + "&page_size=" + pageSize + "&word=" + URLEncoder.encode(word, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            try {
                response = httpClient.sendGet(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parseSearchRecords(response);
        }
        return null;
    }

    /**
     * Any failure, including a refused reply, is printed and gives null.
     */
    public Comment getCommentReply(String id) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        Comment comment = null;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.USER_COMMENT_REPLY) + "?id=" + id;
        try {
            comment = parseCommentReply(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * The network check comes before the null check on shareId, so an offline call with a null id
     * still throws NetworkException. A blank reply returns null.
     */
    public RepostPage getRepostList(String shareId, int page, int pageSize) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        RepostPage repostPage = null;
        if (shareId == null) {
            return null;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_REPOST_LIST) + "?share_id=" + shareId + "&page=" + page
                    + "&page_size=" + pageSize;
            String response = httpClient.sendGet(url);
            if (response == null || response.trim().length() == 0) {
                return null;
            }
            repostPage = parseRepostList(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repostPage;
    }

    /**
     * The song name is URL-encoded. Any failure, including a null name, becomes DataException,
     * while a refused reply returns null from the parser.
     */
    public ArrayList<ChorusItem2> searchChorus(String songName, int page, int pageSize) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_CHORUS) + "?song_name=" + URLEncoder.encode(songName, "UTF-8")
                    + "&page=" + page + "&page_size=" + pageSize;
            return parseChorusSearch(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * A request failure becomes DataException here. Parse failures from parseSongBang propagate
     * with their own type.
     */
    public ArrayList<PetRankItem> getSongBang(String songId, String type, int page, int pageSize)
            throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_BANG) + "?song_id=" + songId + "&type=" + type + "&page=" + page
                + "&page_size=" + pageSize;
        String response;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
        return parseSongBang(response);
    }

    public ChorusSearchPage searchFriendChorus(String userId, int page, String word) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_FRIEND_CHORUS) + "?userId=" + userId + "&page=" + page
                    + "&word=" + URLEncoder.encode(word, "UTF-8");
            return parseFriendChorus(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Returns the encoded lead id. It returns an empty string for an empty reply or a request
     * error, and null when the server answers "o"="1". A reply of "o"="2" is turned into an
     * exception after the try.
     */
    public String queryLeadSong(String songId) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        String leadId = "";
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String currentUserId = UserSession.getInstance().getUserId();
        String userId = currentUserId == null || currentUserId.trim().length() <= 0 ? "0" : currentUserId;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_LEAD_SONG) + "?song_id=" + songId + "&user_id=" + userId
                    + "&platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId();
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                leadId = parseLeadSongId(response);
                // The "2" marker must stay unencoded so that the check below can still recognise
                // it.
                if (leadId != null && leadId.trim().length() > 0 && !"2".equals(leadId)) {
                    leadId = AppUtils.encodeId(leadId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "2" means the original song was deleted
        if ("2".equals(leadId)) {
            // The exception message is a string resource, so callers can show it directly.
            throw new Exception(AppUtils.getStringRes(R.string.song_guide_del));
        }
        return leadId;
    }

    /**
     * Searches the user's lead or joined choruses. The type selects between them on the server.
     * Encoding or request failures become DataException.
     */
    public ChorusSearchPage searchMyChorus(String userId, int page, String word, int type) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_MY_LEADER_OR_PART_CHORUS) + "?userId=" + userId + "&page="
                    + page + "&word=" + URLEncoder.encode(word, "UTF-8") + "&type=" + type;
            return parseMyChorus(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * A failed request passes null to the parser, which returns null rather than throwing.
     */
    public SongOrderList getSongOrderList(int type) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_ORDER_LIST) + "?type=" + type;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseSongOrderList(response);
    }

    /**
     * Always returns a CommentPage, even when the request or parsing fails; in that case its
     * fields stay at their defaults. The parser's hasMore and total are read after parse on the
     * same parser instance.
     */
    public CommentPage getCommentReplyList(String id, int page, int pageSize) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        CommentPage commentPage = new CommentPage();
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SHARE_COMMENT_REPLY_LIST) + "?id=" + id + "&page=" + page
                + "&page_size=" + pageSize;
        try {
            String response = httpClient.sendGet(url);
            CommentParser parser = new CommentParser();
            commentPage.setComments(parser.parse(response));
            commentPage.setHasMore(parser.hasMore());
            commentPage.setTotal(parser.getTotalCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentPage;
    }

    /**
     * Every failure is printed and gives null, including a refused reply, whose DataException is
     * caught here.
     */
    public ShareRecord getShareDetails(String id) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        ShareRecord record = null;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SHARE_DETAILS) + "?id=" + id;
        try {
            record = parseShareDetails(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Statuses for a user's own space use source 2. The owner's name and head URL are looked up
     * from the session.
     */
    public ArrayList<ShareRecord> getUserStatuses(String userId, int page, int pageSize, String lastId)
            throws NetworkException, DataException {
        return requestUserStatuses(userId, page, pageSize, lastId, 2, userId, UserSession.getInstance().getUserName(userId),
                UserSession.getInstance().getHeadUrl(userId));
    }

    /**
     * Posts the encrypted form string. It returns null when the server reports "0" and the server
     * message otherwise. Exceptions are printed and also end in a null return.
     */
    public String shieldCommentOrDevice(String userId, String blackUserId, int black, int comment)
            throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "userId=" + userId + "&blackUserId=" + blackUserId + "&black=" + black + "&comment=" + comment;
        String message = null;
        try {
            message = parseShieldResult(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.SHIELD_COMMENT_OR_DEVICE),
                    KCryptor.encrypt(params.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * The body goes through AppUtils.encryptBytes, not KCryptor. A failed request leaves the
     * response null, and parseResult then returns null.
     */
    public ApiResult updateChorusPhotoSetting(String recordId, int status) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "recordId=" + recordId + "&status=" + status;
        String response = null;
        try {
            response = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_CHORUS_PHOTO_SETTING),
                    AppUtils.encryptBytes(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseResult(response);
    }

    /**
     * Decides by the first character of the reply: "0…" returns 0, "2…" returns 2, and anything
     * else returns 1. An empty reply makes substring throw, which becomes DataException, as does
     * any request failure.
     */
    public int updateDelBack(String recordId, String backup) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String userId = UserSession.getInstance().getUserId();
        String url = UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_DEL_BACK) + "?user_id=" + userId + "&record_id=" + recordId
                + "&backup=" + backup + "&platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId();
        try {
            String response = httpClient.sendGet(url);
            if (response != null && response.substring(0, 1).equals("0")) {
                return 0;
            }
            if (response != null && response.substring(0, 1).equals("2")) {
                return 2;
            }
            return 1;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * The user id comes from the session. Any failure, including a refused reply, becomes
     * DataException.
     */
    public ArrayList<BlacklistEntry> getBlacklist(int page, int pageSize) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String userId = UserSession.getInstance().getUserId();
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_BLACKLIST) + "?user_id=" + userId + "&page=" + page
                + "&page_size=" + pageSize;
        try {
            return parseBlacklist(httpClient.sendGet(url));
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Registers the device and push identifiers. It returns true only when the reply is exactly
     * "0". Blank ids become "0" and "", the push channel and app ids come from Prefs, and the
     * push-type parameter is 0 in test mode and 1 otherwise.
     */
    public boolean uploadClientInfo(String userId, String pushUserId) {
        boolean available = HttpClientUtil.isNetworkAvailable();
        boolean success = false;
        if (!available) {
            return false;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        if (userId == null || userId.trim().length() <= 0) {
            userId = "0";
        }
        if (pushUserId == null || pushUserId.trim().length() <= 0) {
            pushUserId = "";
        }
        String channelId = Prefs.getString("KURO_OK_PUSH_CHANNID", "");
        String appId = Prefs.getString("KURO_OK_PUSH_APPID", "");
        try {
            String url = new StringBuilder().append(UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_CLINET_INFO)).append("?dev_id=")
                    .append(URLEncoder.encode(DeviceInfo.getDeviceId(), "UTF-8")).append("&platform=")
                    .append(DeviceInfo.getPlatformCode()).append("&channel_id=").append(DeviceInfo.getChannelId())
                    .append("&version=").append(DeviceInfo.getVersionName()).append("&user_id=").append(userId)
                    .append("&client_sys_version=").append(DeviceInfo.getOsVersion())
                    .append("&area=0&client_token=0&baidu_user_id=").append(pushUserId).append("&vip=0&baiduUserId=")
                    .append(pushUserId).append("&baiduChannelId=").append(channelId).append("&baiduAppId=").append(appId)
                    .append("&baiduPushType=").append(UrlConfig.isTestMode() ? 0 : 1).toString();
            String response = httpClient.sendGet(url);
            success = "0".equals(response);
            Logger.getInstance().debugLog("****************uploadClientInfo resStr:" + response);
        } catch (Exception e) {}
        return success;
    }

    /**
     * Both ids are URL-encoded. A failed request is logged and leaves the response null, so
     * parseUserSpace then throws DataException.
     */
    public UserProfile getUserSpaceInfo(String userId, String curUserId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String response = null;
        try {
            String url = AppUtilsKt.concat(UrlConfig.getUrlForPath(ApiEndpoint.GET_USESPACE_INFO), "?user_id=",
                    URLEncoder.encode(userId, "UTF-8"), "&cur_user_id=", URLEncoder.encode(curUserId, "UTF-8"));
            Logger.log("figure", "用户空间信息 url:", url);
            response = httpClient.sendGet(url);
            Logger.log("figure", "用户空间信息 res:", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseUserSpace(response);
    }

    /**
     * The body from buildBackgroundBody is encrypted before posting. Any failure leaves the
     * response null, so the result is null.
     */
    public ApiResult uploadTalentSpaceBg(String userId, String imagePath) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String response = null;
        try {
            response = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_TALENTSPACE_BG),
                    KCryptor.encrypt(buildBackgroundBody(userId, imagePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseUploadBgResult(response);
    }

    /**
     * Returns true only for a reply of exactly "0" and false offline. A blank user id is sent as
     * "0".
     */
    public boolean loginOut(String userId) {
        boolean available = HttpClientUtil.isNetworkAvailable();
        boolean success = false;
        if (!available) {
            return false;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String id = userId == null || userId.trim().length() <= 0 ? "0" : userId;
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.LOGIN_OUT) + "?user_id=" + id + "&platform="
                    + DeviceInfo.getPlatformCode() + "&device_id=" + URLEncoder.encode(DeviceInfo.getDeviceId(), "UTF-8");
            String response = httpClient.sendGet(url);
            success = "0".equals(response);
            Logger.getInstance().debugLog("****************loginOut resStr:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns null on success and adds the user to the local BlackListManager. On a rejected
     * request it returns the text after the first "|" in the reply, or a fixed failure message
     * when there is none. A null id returns that same fixed message without a request.
     */
    public String addBlackList(String userId, String blackUserId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        String errorMsg = "加入黑名单失败";
        if (userId != null && blackUserId != null) {
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                String response = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.ADD_BLACK_LIST),
                        KCryptor.encrypt(buildBlacklistBody(userId, blackUserId, null)));
                if (response.equals("0")) {
                    BlackListManager.Companion.getInstance().addToBlacklist(blackUserId);
                    errorMsg = null;
                } else {
                    // For a reply "1|limit reached" the method returns "limit reached". A reply
                    // with no "|" keeps the fixed message.
                    String[] parts = response.split("\\|");
                    if (parts.length >= 2) {
                        errorMsg = parts[1];
                    }
                }
                return errorMsg;
            } catch (Exception e) {
                // A null reply fails at equals and lands here, so callers see NetworkException for
                // it too.
                e.printStackTrace();
                throw new NetworkException();
            }
        }
        return "加入黑名单失败";
    }

    /**
     * Posts the encrypted comment body with recordId as the target. The result is "0" on success
     * or the server message. Failures are rethrown as plain Exception with their message.
     */
    public String addComment(String userId, String recordId, String content) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            return parseMessageResult(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.ADD_COMMENT),
                    KCryptor.encrypt(buildCommentBody(userId, recordId, content))));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * The three ids are validated before the connectivity check, so blank input returns null even
     * when offline. The reply goes through parseFamilyResult, so success returns "0".
     */
    public String addFamilyBlack(String userId, String familyId, String adminId) throws Exception {
        String result = null;
        if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0 && adminId != null
                && adminId.trim().length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String params = "userId=" + userId + "&adminId=" + adminId + "&familyId=" + familyId;
            Logger.getInstance().debugLog("添加家族黑名单数据   " + params);
            try {
                result = parseFamilyResult(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.ADD_FAMILY_BACK),
                        AppUtils.encryptBytes(params)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Uses the same body layout as addComment, with the comment id in the target slot.
     */
    public String addReply(String userId, String commentId, String content) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            return parseMessageResult(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.USER_ADD_REPLY),
                    KCryptor.encrypt(buildCommentBody(userId, commentId, content))));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * True only for a reply of exactly "0". Request failures become DataException.
     */
    public boolean addShareNum(String recordId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_SHARE_NUM) + "?rec_id=" + recordId;
        try {
            String response = httpClient.sendGet(url);
            return response != null && response.equals("0");
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Best-effort report with no connectivity check and no result. A null reason skips it
     * entirely. Any failure, such as a null song name or record length passed to URLEncoder, is
     * printed and dropped.
     */
    public void uploadSongFailLog(String songId, String songName, int type, int score, String reason, String recordLength,
            String recordId) {
        if (reason == null) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.trim().length() <= 0) {
            userId = "";
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            SongVolumeState state = LocalSongStore.getInstance().getVolumeState(recordId);
            // The earphone flag comes from the locally stored volume state of the record. A
            // missing state reports 0.
            int earplug = state != null && state.earphone ? 1 : 0;
            String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_UPLOAD_SONG_FAIL_LOG2) + "?platform=" + DeviceInfo.getPlatformCode()
                    + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId + "&song_id=" + songId + "&song_name="
                    + URLEncoder.encode(songName, "UTF-8") + "&type=" + type + "&score=" + score + "&reason="
                    + URLEncoder.encode(reason, "UTF-8") + "&version=" + DeviceInfo.getVersionName() + "&net_type="
                    + URLEncoder.encode(NetworkUtils.getApnName(), "UTF-8") + "&phone_type="
                    + URLEncoder.encode(DeviceInfo.getHandsetType(), "UTF-8") + "&system_Version="
                    + DeviceInfo.getOsVersion() + "&record_length=" + URLEncoder.encode(recordLength, "UTF-8")
                    + "&earplug=" + earplug;
            httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public parser used by getRecommendRecordList, and it can also read a cached reply. Malformed
     * JSON gives null. Every record is given type 4, and a JSON error while reading items returns
     * the records read so far.
     */
    public ArrayList<ShareRecord> parseRecommendRecords(String json) {
        if (json != null && json.trim().length() >= 0) {
            String imagePrefix = null;
            JSONObject object;
            ArrayList<ShareRecord> list;
            try {
                object = new JSONObject(json);
                if (!object.isNull("o") && "1".equals(object.get("o"))) {
                    return null;
                }
                list = new ArrayList<>();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            try {
                if (!object.isNull("p")) {
                    imagePrefix = object.getString("p");
                }
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject != null) {
                                ShareRecord record = new ShareRecord();
                                record.setId(JsonUtil.getString(jsonObject, "a1"));
                                record.setTitle(JsonUtil.getString(jsonObject, "a2"));
                                if (!jsonObject.isNull("jumpTermK") && !jsonObject.isNull("jumpTermV")) {
                                    JSONArray keyArray = jsonObject.optJSONArray("jumpTermK");
                                    JSONArray valueArray = jsonObject.optJSONArray("jumpTermV");
                                    ArrayList<String> values = new ArrayList<>();
                                    ArrayList<String> keys = new ArrayList<>();
                                    if (keyArray.length() > 0 && valueArray.length() > 0
                                            && keyArray.length() == valueArray.length()) {
                                        int j = 0;
                                        while (j < keyArray.length()) {
                                            keys.add(keyArray.getString(j));
                                            values.add(valueArray.getString(j));
                                            j++;
                                        }
                                    }
                                    if (keys.size() > 0 && values.size() > 0 && keys.size() == values.size()) {
                                        record.setJumpKeys(keys);
                                        record.setJumpValues(values);
                                    }
                                }
                                record.setMicHead(JsonUtil.getString(jsonObject, "a3"));
                                record.setTime(JsonUtil.getString(jsonObject, "a4"));
                                record.setUserId(JsonUtil.getString(jsonObject, "a6"));
                                record.setHeadUrl(JsonUtil.getString(jsonObject, "a7"));
                                record.setLikeCount(JsonUtil.getInt(jsonObject, "a8"));
                                record.setDisplayName(imagePrefix + JsonUtil.getString(jsonObject, "a9"));
                                record.setUserName(imagePrefix + JsonUtil.getString(jsonObject, "a9"));
                                record.setContent(JsonUtil.getString(jsonObject, "a10"));
                                record.setForwardCount(JsonUtil.getInt(jsonObject, "a11"));
                                record.setListenCount(JsonUtil.getInt(jsonObject, "a12"));
                                record.setCommentCount(JsonUtil.getInt(jsonObject, "a13"));
                                record.setType(4);
                                // The page-level "np" is copied into every record, so each one
                                // carries the same no-more flag: true when "np" is 0.
                                record.setNoMore(JsonUtil.getInt(object, "np") == 0);
                                list.add(record);
                            }
                        }
                        return list;
                    }
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
        return null;
    }

    /**
     * Sends the report as a GET with the reason URL-encoded. It returns true only when the reply's
     * "comoalints" value is "1". A null report returns false after the connectivity check.
     */
    public boolean addComplaint(ReportInfo report) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (report == null) {
            return false;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.USER_ADD_COMPLAINTS) + "?userId=" + report.getUserId()
                    + "&complaintsUserId=" + report.getReportedUserId() + "&type=" + report.getType() + "&reason="
                    + URLEncoder.encode(report.getReason()) + "&sc_id=" + report.getRecordId();
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() != 0) {
                JSONObject object = new JSONObject(response);
                if (object.isNull("comoalints")) {
                    return false;
                }
                if ("1".equals(object.getString("comoalints"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the upload check as plain UTF-8 form bytes, without encryption. Null song name or
     * singer are sent as empty strings and a logged-out user as "0". A malformed reply throws
     * JSONException to the caller.
     */
    public UploadCheckResult checkSongUpload(String songId, String songName, String singer, int recType, String chorusId,
            int recordTime, int inType) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        String currentUserId = UserSession.getInstance().getUserId();
        String userId = currentUserId == null || currentUserId.trim().length() <= 0 ? "0" : currentUserId;
        String singerName = singer == null ? "" : singer;
        String name = songName == null ? "" : songName;
        String params = "user_id=" + userId + "&channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode()
                + "&song_id=" + songId + "&song_name=" + URLEncoder.encode(name, "UTF-8") + "&singer="
                + URLEncoder.encode(singerName, "UTF-8") + "&imei=" + DeviceInfo.getDeviceId() + "&rec_type=" + recType
                + "&chorus_id=" + chorusId + "&record_time=" + recordTime + "&in_type=" + inType;
        String url = UrlConfig.getUrlForPath(ApiEndpoint.CHECK_SONG_UPLOAD);
        return parseUploadCheck(httpClient.sendPost(url, params.getBytes("utf-8")));
    }

    /**
     * True only when the post reply is exactly "0". Null ids return false, and any failure,
     * including a null reply, becomes NetworkException.
     */
    public boolean delBlackList(String userId, String blackUserId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (userId != null && blackUserId != null) {
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            boolean success;
            try {
                success = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_BLACK_LIST),
                        KCryptor.encrypt(buildBlacklistBody(userId, blackUserId, null))).equals("0");
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetworkException();
            }
            if (success) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The body is just the comment id as one encrypted int. It returns 1 for a blank id, a failure
     * or a non-numeric reply, and otherwise the parsed integer.
     */
    public int delComment(String commentId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        int result = 1;
        if (commentId != null && commentId.trim().length() > 0) {
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                result = Integer.parseInt(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_COMMENTS),
                        KCryptor.encrypt(ByteUtil.intToBytes(AppUtils.parseIntOrZero(commentId), false))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Mirrors addFamilyBlack with the delete endpoint and no debug log. The same validation comes
     * before the connectivity check.
     */
    public String delFamilyBlack(String userId, String familyId, String adminId) throws NetworkException {
        String result = null;
        if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0 && adminId != null
                && adminId.trim().length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String params = "userId=" + userId + "&adminId=" + adminId + "&familyId=" + familyId;
            try {
                result = parseFamilyResult(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAMILY_BACK),
                        AppUtils.encryptBytes(params)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Reuses the blacklist body, so extra text can stand in for a blank fan id. The result is 1
     * unless the reply parses as an integer.
     */
    public int delFans(String userId, String fansId, String extra) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        int result = 1;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            result = Integer.parseInt(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_FANS),
                    KCryptor.encrypt(buildBlacklistBody(userId, fansId, extra))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plain GET; 1 unless the reply parses as an integer.
     */
    public int delFavorite(String userId, String singId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        int result = 1;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAVORITE) + "?user_id=" + userId + "&sing_id=" + singId;
        try {
            result = Integer.parseInt(httpClient.sendGet(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When the server returns 0, the local copy of the record is also deleted from LocalSongStore.
     * Any other result leaves it in place.
     */
    public int delRecord(String userId, String recordId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        int result = 1;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String response = httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_REC),
                    KCryptor.encrypt(buildRecordBody(userId, recordId)));
            Logger.getInstance().debugLog("************res:" + response);
            result = Integer.parseInt(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            LocalSongStore.getInstance().deleteRecord(recordId);
        }
        return result;
    }

    /**
     * Parses an advert list and writes it to the cache named by cachePath. The talent-ad path is
     * saved only when the server version changed or the cache file is missing; any other non-null
     * path is always saved. A refused reply or malformed JSON returns null and writes nothing.
     */
    public ArrayList<AdvertItem> parseAdvertList(String json, String cachePath) {
        ArrayList<AdvertItem> list = null;
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                    return null;
                }
                ArrayList<AdvertItem> items;
                if (!object.isNull("a")) {
                    JSONArray jsonArray = object.getJSONArray("a");
                    items = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AdvertItem item = new AdvertItem();
                        if (!jsonObject.isNull("a1")) {
                            item.imageUrl = jsonObject.getString("a1");
                        }
                        if (!jsonObject.isNull("a2")) {
                            item.linkUrl = jsonObject.getString("a2");
                        }
                        items.add(item);
                    }
                } else {
                    items = null;
                }
                if (cachePath != null) {
                    StorageUtil.Companion paths = StorageUtil.Companion;
                    // The stored preference is "state|version". With "1|3" stored and "b"=4 in the
                    // reply, the whole "/ad" cache directory is cleared, the reply saved and "c|4"
                    // written. A stored "1|" splits to one part, so the version counts as -1.
                    if (cachePath.equals(paths.getTalentAdCachePath())) {
                        // stored as "state|version"
                        String[] stateAndVersion = Prefs.getString("TALENT_SQUARE_AD_STATE_AND_VERSION", "1|-1").split("\\|");
                        int state = JsonUtil.getInt(object, "c");
                        int version = JsonUtil.getInt(object, "b");
                        if (version != (stateAndVersion != null && stateAndVersion.length >= 2 && stateAndVersion[1].length() > 0
                                ? Integer.parseInt(stateAndVersion[1]) : -1)
                                || !DataCache.INSTANCE.exists(paths.getTalentAdCachePath())) {
                            DataCache cache = DataCache.INSTANCE;
                            cache.delete(cache.getPath("/ad"), true);
                            cache.save(cachePath, json);
                            Prefs.putString("TALENT_SQUARE_AD_STATE_AND_VERSION", state + "|" + version);
                        }
                    } else {
                        // Any other cache path is written unconditionally, even when the reply had
                        // no "a" list.
                        DataCache.INSTANCE.save(cachePath, json);
                    }
                }
                list = items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Posts the three ids in buildShareBody order. The result is 1 unless the reply parses as an
     * integer.
     */
    public int delShare(String recordId, String shareId, String userId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        int result = 1;
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            result = Integer.parseInt(httpClient.sendPost(UrlConfig.getUrlForPath(ApiEndpoint.DEL_SHARE_AND_REPOST),
                    KCryptor.encrypt(buildShareBody(recordId, shareId, userId))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Refreshes the talent-ad cache and returns nothing. It sends the stored version, for example
     * "0|7" sends version=7, and the parsed list is discarded, so only the caching in
     * parseAdvertList has an effect.
     */
    public void refreshAdvertList(String cachePath) {
        if (!HttpClientUtil.isNetworkAvailable()) {
            return;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String[] stateAndVersion = Prefs.getString("TALENT_SQUARE_AD_STATE_AND_VERSION", "1|-1").split("\\|");
            int version = stateAndVersion != null && stateAndVersion.length >= 2 && stateAndVersion[1].length() > 0
                    ? Integer.parseInt(stateAndVersion[1]) : -1;
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_ADVERTISING_LIST) + "?channel_id=" + DeviceInfo.getChannelId()
                    + "&version=" + version + "&platform=" + DeviceInfo.getPlatformCode() + "&client_version="
                    + DeviceInfo.getVersionName();
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                parseAdvertList(response, cachePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when offline or on any failure. The version sent is the app's version name,
     * not the stored talent-ad preference.
     */
    public ArrayList<AdvertItem> getKroomAdvertList(String cachePath) {
        boolean available = HttpClientUtil.isNetworkAvailable();
        ArrayList<AdvertItem> list = null;
        if (!available) {
            return null;
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_KROOM_ADVERTISING_LIST) + "?channel_id=" + DeviceInfo.getChannelId()
                + "&version=" + DeviceInfo.getVersionName() + "&platform=" + DeviceInfo.getPlatformCode() + "&client_version="
                + DeviceInfo.getVersionName();
        try {
            String response = httpClient.sendGet(url);
            if (response != null && response.trim().length() > 0) {
                // cachePath is passed through, so the cache rules of parseAdvertList apply to this
                // list too.
                list = parseAdvertList(response, cachePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The user id comes from the session. Every failure, including JSONException or
     * NumberFormatException from the parser, becomes DataException.
     */
    public ArrayList<SongItem2> getBackList(int page, int pageSize) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String userId = UserSession.getInstance().getUserId();
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_BACK_LIST) + "?user_id=" + userId + "&page=" + page + "&page_size="
                + pageSize + "&platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId();
        try {
            return parseBackList(httpClient.sendGet(url));
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Request errors are swallowed silently, and a null response makes parseHonourList return null
     * rather than throw.
     */
    public HonourPage getHonourList(String userId, int page) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_HONOUR_LIST) + "?userId=" + userId + "&page=" + page;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {}
        return parseHonourList(response);
    }

    /**
     * A null or empty song id returns null without a network check. Any failure, including
     * DataException from the parser, is printed and gives null.
     */
    public LeadSongPage getLeadSongList(String songId, int page) throws NetworkException, DataException {
        LeadSongPage leadSongPage = null;
        if (songId != null && songId.length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_LEAD_SONG_LIST) + "?songId=" + songId + "&page=" + page;
                leadSongPage = parseLeadSongList(httpClient.sendGet(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return leadSongPage;
        }
        return null;
    }

    /**
     * Like searchUserRecords but parsed with parseChorusRecords. A null response or refused reply
     * surfaces as DataException, and a blank word returns null.
     */
    public ArrayList<AlbumItem> searchUserChorusRecords(String userId, String curUserId, String page, String pageSize,
            String word, int type) throws NetworkException, DataException {
        String response = null;
        if (word != null && word.length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String url;
            try {
                url = UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_USER_CHORUS_RECORD) + "?user_id=" + userId + "&cur_user_id="
                        + curUserId + "&page=" + page + "&page_size=" + pageSize + "&type=" + type + "&word="
                        + URLEncoder.encode(word, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            try {
                response = httpClient.sendGet(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parseChorusRecords(response);
        }
        return null;
    }

    /**
     * Returns [user info, records, has-more flag, groups] from RecordListParser. A blank reply or
     * any failure becomes DataException.
     */
    public Object[] getHomePageInfo(String userId, int type, int page, int pageSize, String lastId, String groupName)
            throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        Object[] result = new Object[4];
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.MY_HOMPE_PAGE_INFO) + "?user_id=" + userId + "&type=" + type
                    + "&last_id=" + lastId + "&page=" + page + "&page_size=" + pageSize + "&platform=" + DeviceInfo.getPlatformCode();
            // group_name is always in the query: URL-encoded when given and empty otherwise.
            String fullUrl = groupName != null && groupName.trim().length() > 0
                    ? url + "&group_name=" + URLEncoder.encode(groupName, "UTF-8") : url + "&group_name=";
            String response = httpClient.sendGet(fullUrl);
            if (response == null || response.trim().length() <= 0) {
                throw new DataException();
            }
            RecordListParser parser = new RecordListParser();
            parser.parse(response);
            ArrayList<ShareRecord> records = parser.getRecords();
            result[0] = parser.getUserInfo();
            result[1] = records;
            result[2] = parser.hasMore();
            result[3] = parser.groups;
            // Only the first page of type 1 with no group filter and at least one record is
            // cached, under a path that ends with the user id.
            if (type == 1 && page == 1 && records != null && records.size() > 0
                    && (groupName == null || groupName.trim().length() <= 0)) {
                DataCache.INSTANCE.save(StorageUtil.Companion.getHomePageCachePath() + userId, response);
            }
            return result;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Request failures are swallowed, so parseMyRecordChorus sees null and throws DataException. A
     * successful parse may also update nextPage.
     */
    public ChorusPage getMyRecordChorus(String userId, String page, int type, int order) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_MY_RECORD_CHORUS) + "?uId=" + userId + "&page=" + page + "&type="
                + type + "&order=" + order;
        String response = null;
        try {
            response = httpClient.sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseMyRecordChorus(response);
    }

    /**
     * Accepts an advert only when both "id" and "img" are present, and otherwise returns null. For
     * the splash cache path it also stores closeCount and the current time in Prefs and saves the
     * reply.
     */
    public AdvertItem parseAdvert(String json, String cachePath) {
        AdvertItem advert = null;
        if (json != null && json.trim().length() > 0) {
            AdvertItem item = new AdvertItem();
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("o") && String.valueOf(1).equals(object.getString("o"))) {
                    return null;
                }
                if (!object.isNull("id")) {
                    item.id = object.getString("id");
                }
                if (!object.isNull("img")) {
                    item.imageUrl = object.getString("img");
                }
                if (!object.isNull("url")) {
                    item.linkUrl = object.getString("url");
                }
                if (!object.isNull("closeCount")) {
                    item.closeCount = object.getInt("closeCount");
                }
                if (item.id != null && item.imageUrl != null) {
                    if (cachePath != null && cachePath.equals(StorageUtil.Companion.getSplashAdCachePath())) {
                        Prefs.putInt("ADVERT_SHOW_TIME", item.closeCount);
                        Prefs.putString("KURO_OK_OPEN_TIME", Clock.now());
                        DataCache.INSTANCE.save(cachePath, json);
                    }
                    advert = item;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return advert;
    }

    public BridgeRequest getChorusShareInfo(String id) throws Exception {
        // Chorus share info is requested with type 3.
        return requestShareInfo(id, 3);
    }

    public String addRepost(String userId, String forwardingId, String content) throws Exception {
        // Reposts use type 2.
        return submitShare(userId, forwardingId, content, 2);
    }

    public String addShare(String userId, String forwardingId, String content) throws Exception {
        // Shares use type 1.
        return submitShare(userId, forwardingId, content, 1);
    }

    public int updateRecordWeight(String recordId, int weight, int type) throws NetworkException {
        return setRecordWeight(recordId, weight, type);
    }

    public int recommendChorus(String recordId, String chorusId) throws NetworkException {
        // Recommending always sends type 1.
        return setRecommendChorus(recordId, chorusId, 1);
    }

    public ShareRecordPage getUserStatusPage(String userId, int page, int pageSize, String lastId, String userName,
            String headUrl) throws NetworkException, DataException {
        // Status pages use source 1, while getUserStatuses uses source 2. The caller supplies the
        // owner name and head URL.
        return requestUserStatusPage(userId, page, pageSize, lastId, 1, userId, userName, headUrl);
    }

    public AdvertItem getAdvert(String cachePath) {
        HttpClientUtil.isNetworkAvailable();
        return null;
    }

    // The names the live room list (KLiveRoomFragment.kt) calls these by.
    public ArrayList<AdvertItem> fetchKroomAdvertising(String cachePath) {
        return getKroomAdvertList(cachePath);
    }

    /**
     * Delegates unchanged, so the talent-ad version rule and cache writes of parseAdvertList apply
     * here too.
     */
    public ArrayList<AdvertItem> parseAdvertisingList(String json, String cachePath) {
        return parseAdvertList(json, cachePath);
    }
}
