/*
 * Sends the client's room requests to the server and turns the short-keyed JSON replies into model
 * objects for room lists, room details, member cards, car badges, auctions, friends and
 * scoreboards. Most public methods follow the same path: they check the network, recreate `client`
 * if it is null, and build a form string that is often encrypted with KCryptor. They then send it
 * by GET or POST, decrypt the reply when KCryptor flags it as encrypted, and pass the text to a
 * private or public parse method. The one `client` field is shared by every request, and
 * cancelRequests cancels its current work. Some parsers also write state outside this class:
 * DataCache, Prefs, MessageManager, ScoreboardManager and ErrorReporter.
 */
package app.api;

import android.graphics.Bitmap;
import android.os.Message;

import app.gift2.AuctionItem;
import app.gift2.Badge;
import bean.CarAnimation;
import bean.CarMarketUser;
import app.gift2.ChatBgItem;
import app.gift2.FriendInfo;
import bean.FriendListResult;
import bean.LiveRoomInfo;
import bean.RoomMenuItem;
import bean.SectionItem;
import app.gift2.UserInfo;


import com.welrafen.kcrypt.KCryptor;

import app.dialog.ConfirmDialog;

import enter.CheckResult;

import exception.DataException;
import exception.NetworkException;

import app.figure.SpaceFigureBuilder;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import app.live.LiveManager;

import app.notify.MessageManager;

import model.ApiResult;
import model.PagedResult;
import model.RoomInfo;
import model.SearchResult;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.hero.model.PagingInfo;

import model.RelationItem;

import app.common.ReportInfo;

import roomdata.ErrorReporter;
import roomdata.KlineItem;
import roomdata.MuteCheck;

import scoreboard.ScoreboardManager;

import app.chorus.download.UserSession;

import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.BitmapLoader;
import app.util.MessageHelper;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

public class RoomApi {

    /**
     * Shared transport for every request in this class. The field is public and can be set to null
     * from outside, so nearly every method recreates it when it finds null instead of trusting the
     * constructor's instance. cancelRequests cancels whatever this instance is running at that
     * moment.
     */
    public HttpClientUtil client = null;

    public RoomApi() {

        // Creates the client up front, so a fresh RoomApi can send at once; the per-method null
        // checks only matter after something clears the field.
        client = new HttpClientUtil();
    }

    private RoomInfo parseUpgradeRoom(String result) {
        RoomInfo upgradeInfo = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);

                // js.getString coerces a numeric 1 to "1" in org.json, so both a string and a
                // number in "o" stop the parse here.
                if (!js.isNull("o") && "1".equals(js.getString("o")))
                    return null;

                upgradeInfo = new RoomInfo();
                upgradeInfo.currentBId = JsonUtil.getString(js, "b");
                upgradeInfo.message = JsonUtil.getString(js, "m");

                if (!js.isNull("a")) {
                    JSONArray jsb = js.getJSONArray("a");
                    ArrayList<RoomInfo> lst = new ArrayList<>();
                    if (jsb != null && jsb.length() > 0) {
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                RoomInfo info = new RoomInfo();
                                info.bId = JsonUtil.getString(jobj, "a1");
                                info.photo = JsonUtil.getString(jobj, "a2");
                                // Only "1" maps to typeFlag 1; every other value, including a
                                // missing "a3", maps to 2.
                                info.typeFlag = "1".equals(JsonUtil.getString(jobj, "a3")) ? 1 : 2;
                                info.roomId = JsonUtil.getString(jobj, "a4");
                                // The name and price UpgradeDialog shows for the choice.
                                info.name = JsonUtil.getString(jobj, "a5");
                                // The price is read as an int, so a choice's cost must come as a
                                // whole number in "a6".
                                info.price = JsonUtil.getInt(jobj, "a6");
                                lst.add(info);
                            }
                        }
                    }
                    // subRooms is only assigned when "a" exists; an empty "a" array still gives an
                    // empty list, not null.
                    upgradeInfo.subRooms = lst;
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            return upgradeInfo;
        }
        return null;
    }

    /**
     * 解析创建房间的结果
     *
     * @param result
     * @return
     */
    private RoomInfo parseCreatedRoom(String result) {
        // Unlike parseUpgradeRoom, a refusal ("o" equal to "1") does not return null. It returns a
        // RoomInfo that holds only the server's message and no roomId, so createRoom's caller
        // still gets text to show. Only a null reply yields null.
        RoomInfo roomInfo = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);
                roomInfo = new RoomInfo();
                if (!js.isNull("o") && "1".equals(js.getString("o"))) {
                    roomInfo.message = JsonUtil.getString(js, "m");
                    return roomInfo;
                }
                // "c", "b" and "a" hold the new room's id, title and deadline; the message is read
                // again for the success case.
                roomInfo.roomId = JsonUtil.getString(js, "c");
                roomInfo.title = JsonUtil.getString(js, "b");
                roomInfo.deadline = JsonUtil.getString(js, "a");
                roomInfo.message = JsonUtil.getString(js, "m");
            } catch (JSONException e) {

                e.printStackTrace();
            }
            return roomInfo;
        }
        return null;
    }

    private PagedResult parseCollectionRooms(String result) {
        PagedResult pagedResult = null;
        if (result != null && result.trim().length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);
                pagedResult = new PagedResult();

                if (!js.isNull("o")) {
                    pagedResult.status = js.optInt("o");
                }
                if (!js.isNull("m")) {
                    pagedResult.message = js.optString("m");
                }
                if (!js.isNull("np")) {
                    // Any non-zero "np" counts as another page; for example, both 1 and 2 set
                    // hasNextPage.
                    pagedResult.hasNextPage = js.optInt("np") != 0;
                }

                if (!js.isNull("l")) {
                    JSONArray jsb = js.getJSONArray("l");

                    if (jsb != null && jsb.length() > 0) {
                        ArrayList<LiveRoomInfo> lst = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                LiveRoomInfo info = new LiveRoomInfo();

                                // The id arrives as a number and is turned into text; an "i" of
                                // 1024 gives roomId "1024".
                                info.roomId = "" + JsonUtil.getInt(jobj, "i");
                                info.hotCount = JsonUtil.getInt(jobj, "c");
                                info.roomName = JsonUtil.getString(jobj, "n");

                                // The image root "r" sits on the reply, not on each room, and is
                                // joined with the room's own "u". For example, "/img/" and "a.png"
                                // give "/img/a.png". If either part is missing, roomImageUrl is
                                // left unset.
                                if (!js.isNull("r") && !jobj.isNull("u")) {
                                    info.roomImageUrl = js.getString("r") + jobj.getString("u");
                                }

                                info.roomType = JsonUtil.getInt(jobj, "t");

                                // "e" and "f" are true for any value other than "0", so "2" also
                                // counts as on.
                                if (!jobj.isNull("e"))
                                    info.lastMic = !"0".equals(jobj.getString("e"));

                                if (!jobj.isNull("f")) {
                                    info.entryChatLimit = !"0".equals(jobj.getString("f"));
                                }

                                if (!jobj.isNull("g")) {
                                    // A "g" of "0" maps to 0 and any other value to 1;
                                    // parseRoomDetail maps its gender field the other way round.
                                    info.gender = "0".equals(jobj.getString("g")) ? 0 : 1;
                                }

                                info.popularize = JsonUtil.getInt(jobj, "h");

                                if (!jobj.isNull("j"))
                                    info.hasMusic = !"0".equals(jobj.getString("j"));

                                lst.add(info);
                            }

                            pagedResult.liveRooms = lst;
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return pagedResult;
        }
        return null;
    }

    /**
     * Parses the room-type list and wraps every entry of "a" as a subRoom of one RoomInfo. The
     * returned list therefore has zero or one element. It returns null when "o" is "1", an empty
     * list when "a" is absent, and one wrapper whenever "a" exists. getRoomTypeList and
     * parseCachedRoomList both read through this method.
     */
    private ArrayList<RoomInfo> parseRoomTypeList(String result) {
        ArrayList<RoomInfo> list = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o") && "1".equals(js.getString("o")))
                    return null;

                list = new ArrayList<>();

                if (!js.isNull("a")) {
                    RoomInfo roomInfo = new RoomInfo();

                    JSONArray jsb = js.getJSONArray("a");
                    if (jsb != null && jsb.length() > 0) {
                        ArrayList<RoomInfo> folderList = new ArrayList<>();

                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                RoomInfo info = new RoomInfo();
                                // "a4" is the type's position index and "a1" its id; "a2", "a3"
                                // and "a5" fill bId, imageUrl and photo.
                                info.typeIndex = JsonUtil.getInt(jobj, "a4");
                                info.bId = JsonUtil.getString(jobj, "a2");
                                info.imageUrl = JsonUtil.getString(jobj, "a3");
                                info.roomId = JsonUtil.getString(jobj, "a1");
                                info.photo = JsonUtil.getString(jobj, "a5");
                                folderList.add(info);
                            }
                        }
                        roomInfo.subRooms = folderList;
                    }

                    // The wrapper is added even for an empty "a" array, in which case its subRooms
                    // is never assigned.
                    list.add(roomInfo);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            return list;
        }
        return null;
    }

    /**
     * Parses the friends list for getLiveKRoomFriends. A null or blank reply gives null, and any
     * other reply gives a FriendListResult, even when the JSON fails. A next page is signalled
     * only by an "np" of exactly 1, where the collection parser accepts any non-zero value.
     */
    private FriendListResult parseLiveKRoomFriends(String result) {
        if (result == null || result.trim().length() == 0) {
            return null;
        }
        FriendListResult listResult = new FriendListResult();
        try {
            JSONObject js = new JSONObject(result);
            if (!js.isNull("o")) {
                listResult.status = js.optInt("o");
            }
            if (!js.isNull("m")) {
                listResult.message = js.optString("m");
            }
            if (!js.isNull("np")) {
                listResult.hasNextPage = js.optInt("np") == 1;
            }
            if (!js.isNull("a")) {
                JSONArray jsb = js.getJSONArray("a");
                if (jsb != null && jsb.length() > 0) {
                    // Friends are collected in a local list and assigned only after the loop. If
                    // any entry throws (for example a non-numeric "a6"), the catch leaves friends
                    // unset for the whole page, not just that entry.
                    ArrayList<FriendInfo> lst = new ArrayList<>();
                    for (int idx = 0; idx < jsb.length(); idx++) {
                        JSONObject jobj = jsb.getJSONObject(idx);
                        if (jobj != null) {
                            FriendInfo info = new FriendInfo();
                            if (!jobj.isNull("a1")) {
                                info.myLabel = jobj.optString("a1");
                            }
                            if (!jobj.isNull("a2")) {
                                info.setGender(jobj.optString("a2"));
                            }
                            if (!jobj.isNull("a3")) {
                                info.setCoverImageSmall(jobj.optString("a3"));
                            }
                            if (!jobj.isNull("a4")) {
                                info.setAvatarUrl(jobj.optString("a4"));
                            }
                            if (!jobj.isNull("a5")) {
                                info.setName(jobj.optString("a5"));
                            }
                            // "a6" and "a7" default to 0 when absent and are always passed to
                            // setRelation together, so the relation is set for every entry even
                            // with no ids.
                            int targetUserId = !jobj.isNull("a6") ? jobj.getInt("a6") : 0;
                            int friendId = !jobj.isNull("a7") ? jobj.getInt("a7") : 0;
                            info.setRelation(targetUserId, friendId);
                            if (!jobj.isNull("a8")) {
                                info.setConstellation(jobj.optString("a8"));
                            }
                            if (!jobj.isNull("a9")) {
                                // Following is true only for an "a9" of exactly 1.
                                info.setFollow(jobj.optInt("a9") == 1);
                            }
                            if (!jobj.isNull("a10")) {
                                info.setMessageNum(jobj.optInt("a10"));
                            }
                            if (!jobj.isNull("a11")) {
                                info.setAuth(jobj.optString("a11"));
                            }
                            info.userLevel = JsonUtil.getInt(jobj, "a12");
                            lst.add(info);
                        }
                    }
                    listResult.friends = lst;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Parses the room-entry history (getUserRoomEnterHistory) into PagedResult.rooms from the "r"
     * array. A null result gives null. Text that is not JSON also gives null, because pagedResult
     * is only created after parsing succeeds. A failure later in the loop is swallowed silently
     * and leaves rooms unset.
     */
    private PagedResult parseEnterHistory(String result) {
        PagedResult pagedResult = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);
                pagedResult = new PagedResult();

                if (!js.isNull("o")) {
                    pagedResult.status = js.optInt("o");
                }

                if (!js.isNull("m")) {
                    pagedResult.message = js.optString("m");
                }

                if (!js.isNull("np")) {
                    pagedResult.hasNextPage = js.optInt("np") != 0;
                }

                if (!js.isNull("r")) {
                    JSONArray jsb = js.getJSONArray("r");

                    if (jsb != null && jsb.length() > 0) {
                        ArrayList<RoomInfo> lst = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                RoomInfo info = new RoomInfo();

                                info.roomId = JsonUtil.getString(jobj, "a");
                                info.title = JsonUtil.getString(jobj, "b");
                                info.imageUrl = JsonUtil.getString(jobj, "c");
                                info.roomSkin = JsonUtil.getString(jobj, "d");

                                // The mic and chat flags are true for any value except "0"; the
                                // room-type flag is the reverse test, 0 only for "0".
                                if (!jobj.isNull("e"))
                                    info.lastMic = !"0".equals(jobj.getString("e"));

                                if (!jobj.isNull("f")) {
                                    info.chatLimited = !"0".equals(jobj.getString("f"));
                                }

                                if (!jobj.isNull("g")) {
                                    info.typeFlag = "0".equals(jobj.getString("g")) ? 0 : 1;
                                }

                                info.photo = JsonUtil.getString(jobj, "h");
                                if (!jobj.isNull("i"))
                                    info.musicState = JsonUtil.getInt(jobj, "i");
                                // Only a "popularize" of exactly 1 marks the room as popularized;
                                // other non-zero values do not.
                                info.popularized = JsonUtil.getInt(jobj, "popularize") == 1;

                                info.userId = JsonUtil.getString(jobj, "j");

                                // The sort index "k" is parsed only when AppUtils.isNumeric
                                // accepts it. A value Integer.parseInt still rejects, such as one
                                // beyond int range, is dropped by the empty catch and leaves
                                // sortIndex at its default, without losing the room.
                                try {
                                    if (AppUtils.isNumeric(JsonUtil.getString(jobj, "k"))) {
                                        info.sortIndex = Integer.parseInt(JsonUtil.getString(jobj, "k"));
                                    }
                                } catch (Exception e) {
                                }
                                lst.add(info);
                            }
                        }
                        pagedResult.rooms = lst;
                    }
                }
            } catch (JSONException e) {
            }
            return pagedResult;
        }
        return null;
    }

    /**
     * Returns the string "0" when the server reports success ("o" equal to "0"). Otherwise it
     * returns the server's "m" text, or null for a blank, unparsable or message-less reply.
     * cancelCollectRooms hands this straight to its caller.
     */
    private String parseCancelCollect(String result) {
        String msg = null;
        if (result != null && result.trim().length() != 0) {
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "0".equals(js.optString("o")))
                    return "0";
                if (!js.isNull("m")) {
                    msg = js.optString("m");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }


    /**
     * Parses the room search reply (searchKRooms). The image root "r" is kept on the result as
     * imageRoot and is also joined to each room's "u". Errors inside the JSON are swallowed, so
     * the caller gets whatever fields were filled before the failure.
     */
    private SearchResult parseSearchKRooms(String str) {
        if (str == null || str.trim().length() < 0) {
            return null;
        }
        SearchResult searchResult = new SearchResult();
        try {
            JSONObject json = new JSONObject(str);
            if (!json.isNull("o")) {
                searchResult.status = json.optInt("o");
            }
            if (!json.isNull("m")) {
                searchResult.message = json.optString("m");
            }

            if (!json.isNull("np")) {
                searchResult.hasNextPage = json.optInt("np") != 0;
            }

            if (!json.isNull("r")) {
                searchResult.imageRoot = json.optString("r");
            }

            if (!json.isNull("l")) {
                JSONArray jsb = json.getJSONArray("l");
                if (jsb != null && jsb.length() > 0) {
                    ArrayList<LiveRoomInfo> lst = new ArrayList<>();
                    for (int idx = 0; idx < jsb.length(); idx++) {
                        JSONObject jobj = jsb.getJSONObject(idx);
                        if (jobj != null) {
                            LiveRoomInfo info = new LiveRoomInfo();
                            info.roomId = "" + JsonUtil.getInt(jobj, "i");
                            info.hotCount = JsonUtil.getInt(jobj, "c");
                            info.roomName = JsonUtil.getString(jobj, "n");

                            if (!json.isNull("r") && !jobj.isNull("u")) {
                                info.roomImageUrl = json.getString("r") + jobj.getString("u");
                            }
                            // hasMusic is true only when "j" is exactly 1 here, while
                            // parseCollectionRooms treats any value other than "0" as true.
                            info.hasMusic = JsonUtil.getInt(jobj, "j") == 1;
                            info.roomType = JsonUtil.getInt(jobj, "t");
                            lst.add(info);
                        }
                    }
                    searchResult.rooms = lst;
                }
            }

        } catch (JSONException e) {
        }
        return searchResult;
    }

    /**
     * 解析从家族大厅搜索房间的返回结果
     *
     * @param result
     * @return
     */
    private ArrayList<RoomInfo> parseFamilyRooms(String result) {
        // Parses family-hall room search results from "r". An "o" of "1" returns null. Otherwise
        // the list is created before the loop, so even a reply with no rooms gives an empty list.
        // The broad catch returns the rooms parsed before any failure.
        ArrayList<RoomInfo> lst = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o") && "1".equals(js.get("o")))
                    return null;

                lst = new ArrayList<>();

                if (!js.isNull("r")) {
                    JSONArray jsb = js.getJSONArray("r");
                    if (jsb != null && jsb.length() > 0) {
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                RoomInfo info = new RoomInfo();
                                info.roomId = JsonUtil.getString(jobj, "a");
                                info.title = JsonUtil.getString(jobj, "b");
                                info.imageUrl = JsonUtil.getString(jobj, "c");
                                info.roomSkin = JsonUtil.getString(jobj, "d");

                                if (!jobj.isNull("e"))
                                    info.popularized = !"0".equals(jobj.getString("e"));

                                // "f" must be integer text. Integer.parseInt throws
                                // NumberFormatException otherwise, and the catch then returns only
                                // the rooms before this entry, dropping it and all later ones.
                                info.sortIndex = Integer.parseInt(JsonUtil.getString(jobj, "f"));

                                if (!jobj.isNull("i")) {
                                    info.typeFlag = "0".equals(jobj.getString("i")) ? 0 : 1;
                                }

                                info.photo = JsonUtil.getString(jobj, "j");

                                if (!jobj.isNull("g")) {
                                    // "g" and "h" are true only for "1", while "e" above is true
                                    // for anything but "0".
                                    info.lastMic = "1".equals(jobj.getString("g"));
                                }
                                if (!js.isNull("np")) {
                                    // The reply-level "np" is copied onto every room, so the
                                    // caller can read the paging flag from any element, usually
                                    // the last.
                                    info.hasNextPage = js.getInt("np") == 1;
                                }
                                if (!jobj.isNull("h")) {
                                    info.chatLimited = "1".equals(jobj.getString("h"));
                                }

                                lst.add(info);
                            }

                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return lst;
        }
        return null;
    }

    /**
     * Shared parser for continueRoom and upgradeRoom. It keeps the server's message and its "a"
     * value as currentBId, the id the room now runs under. If the text is not JSON, roomInfo stays
     * null and null is returned.
     */
    private RoomInfo parseRoomBrief(String result) {
        RoomInfo roomInfo = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o") && "1o".equals(js.getString("o")))
                    return null;
                roomInfo = new RoomInfo();
                roomInfo.message = JsonUtil.getString(js, "m");
                roomInfo.currentBId = JsonUtil.getString(js, "a");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            return roomInfo;
        }
        return null;
    }

    /**
     * Parses the auction actor list from "users" into AuctionItem objects with full-word keys. The
     * list is created only when "users" has entries, so an empty or missing array gives null, the
     * same as a refusal or a failure.
     */
    private ArrayList<AuctionItem> parseActorList(String result) {
        ArrayList<AuctionItem> lst = null;
        if (result != null && result.trim().length() > 0)
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "1".equals(js.get("o")))
                    return null;

                if (!js.isNull("users")) {
                    JSONArray jsb = js.getJSONArray("users");
                    if (jsb != null && jsb.length() > 0) {
                        lst = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                AuctionItem item = new AuctionItem();
                                item.setImgUrl(JsonUtil.getString(jobj, "imgUrl"));
                                item.setAssets(JsonUtil.getInt(jobj, "assets"));
                                item.setOwnerName(JsonUtil.getString(jobj, "ownerName"));
                                item.setPrice(JsonUtil.getInt(jobj, "price"));
                                item.setOwnerId(JsonUtil.getString(jobj, "ownerId"));
                                item.setLevelImg(JsonUtil.getString(jobj, "levelImg"));
                                item.setUserId(JsonUtil.getString(jobj, "userId"));
                                item.setUserName(JsonUtil.getString(jobj, "userName"));
                                item.setImgWidth(JsonUtil.getInt(jobj, "imgWidth"));
                                item.setWorth(JsonUtil.getInt(jobj, "worth"));
                                item.setImgHeight(JsonUtil.getInt(jobj, "imgHeight"));
                                lst.add(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return lst;
    }

    /**
     * Parses the enter-room check. Each field is copied only when present, so absent keys keep
     * CheckResult's defaults. A null or blank reply gives null. A JSON error returns the
     * CheckResult as filled so far, without any exception reaching the caller.
     */
    private CheckResult parseEnterRoomResult(String result) {
        if (result != null && result.trim().length() > 0) {
            CheckResult cr = new CheckResult();
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o")) {
                    cr.setStatus(js.getInt("o"));
                }

                if (!js.isNull("a")) {
                    cr.setRoomKind(js.getInt("a"));
                }

                if (!js.isNull("b")) {
                    cr.setRoomLevel(js.getInt("b"));
                }

                if (!js.isNull("c")) {
                    // The wait time is made non-negative; a "c" of -30 becomes 30.
                    cr.setWaitTime(Math.abs(js.getInt("c")));
                }

                if (!js.isNull("d")) {
                    cr.setUserCount(js.getInt("d"));
                }

                if (!js.isNull("e")) {
                    cr.setEnterResult(js.getInt("e"));

                    // An enter result of 0 makes the room's data be cached through cacheRoomData.
                    // The two arguments come from CheckResult's own getters, not from the reply
                    // keys read above.
                    if (cr.getEnterResult() == 0)
                        cacheRoomData(cr.getCacheType(), cr.getCacheValue());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cr;
        }
        return null;
    }

    /**
     * Copies src into tar starting at idx and returns the index just past it. A null src copies
     * nothing and returns idx unchanged, matching addLength's skip of nulls. updateRoomInfo can
     * therefore leave optional fields null while the buffer stays the exact size. If tar is too
     * short, System.arraycopy throws IndexOutOfBoundsException.
     */
    private int appendBytes(byte[] src, byte[] tar, int idx) {
        if (src != null) {
            System.arraycopy(src, 0, tar, idx, src.length);
            idx += src.length;
        }
        return idx;
    }

    /**
     * Builds the profile card for getRoomMemberInfo. An "o" of "1" returns null. The result is
     * only assigned to u at the very end, so any exception while parsing, caught broadly, also
     * makes the method return null rather than a half-filled user. The userId is not read from the
     * reply; the caller sets it.
     */
    private UserInfo parseRoomMemberInfo(String result) {
        UserInfo u = null;
        if (result != null && result.trim().length() > 0) {
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return null;
                }
                UserInfo info = new UserInfo();
                if (!js.isNull("a")) {
                    info.setHeadImg(js.getString("a"));
                }
                if (!js.isNull("b")) {
                    // The nickname alone goes through ByteUtil.decode; the other text fields are
                    // stored as received.
                    info.setNickName(ByteUtil.decode(js.getString("b")));
                }
                if (!js.isNull("c")) {
                    info.setSignature(js.getString("c"));
                }
                if (!js.isNull("d")) {
                    info.setCity(js.getString("d"));
                }
                if (!js.isNull("e")) {
                    info.setConstellation(js.getString("e"));
                }
                if (!js.isNull("f")) {
                    info.setFamilyId(js.getString("f"));
                }
                if (!js.isNull("f1")) {
                    info.setFamilyRole(js.getString("f1"));
                }
                if (!js.isNull("g")) {
                    info.setFollowed(!"0".equals(js.getString("g")));
                }
                if (!js.isNull("h")) {
                    info.setLevelImg(js.getString("h"));
                }
                if (!js.isNull("i")) {
                    info.setVipImg(js.getString("i"));
                }
                info.setLevel(JsonUtil.getInt(js, "j"));
                if (!js.isNull("k")) {
                    info.setLastLogin(js.getString("k"));
                }
                if (!js.isNull("l")) {
                    info.setLocation(js.getString("l"));
                }
                if (!js.isNull("kgId")) {
                    info.setKgId(js.getString("kgId"));
                }
                if (!js.isNull("cl")) {
                    // The car list is created whenever "cl" exists, so an empty array gives an
                    // empty list. Each car image is the reply-level root "cr" plus the item's "m",
                    // and is left unset if either is missing.
                    ArrayList<Badge> cars = new ArrayList<>();
                    JSONArray jsb = js.getJSONArray("cl");
                    if (jsb != null && jsb.length() > 0) {
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                Badge car = new Badge();
                                car.setCarId("" + JsonUtil.getInt(jobj, "i"));
                                car.setCount(JsonUtil.getInt(jobj, "c"));
                                if (!js.isNull("cr") && !jobj.isNull("m")) {
                                    car.setCarImg(js.getString("cr") + jobj.getString("m"));
                                }
                                cars.add(car);
                            }
                        }
                    }
                    info.setCars(cars);
                }
                info.setCurrentCarId(JsonUtil.getString(js, "cu"));
                if (!js.isNull("ac")) {
                    info.setImage(js.getString("ac"));
                }
                info.setImageWidth(JsonUtil.getInt(js, "ad"));
                info.setImageHeight(JsonUtil.getInt(js, "ae"));
                if (!js.isNull("af")) {
                    info.setFansCount(js.getInt("af"));
                }
                if (!js.isNull("headDress")) {
                    info.setHeadDress(js.optString("headDress"));
                }
                info.headDressType = JsonUtil.getInt(js, "headDressType");
                info.setPoint(JsonUtil.getInt(js, "point"));
                info.setDiamondPoint(JsonUtil.getInt(js, "dpoint"));
                info.setFamilyName(JsonUtil.getString(js, "fname"));
                info.setAttention(JsonUtil.getInt(js, "at"));
                // The plain figure fields are used only when both "fs" and "fb" are absent. If
                // either exists, a SpaceFigureBuilder replaces them: "fs" entries become
                // foregrounds and "fb" entries become backgrounds. parseRoomDetail makes the same
                // choice with the condition written the other way round.
                if (js.isNull("fs") && js.isNull("fb")) {
                    if (!js.isNull("figureImgUrl")) {
                        info.setFigureImgUrl(js.getString("figureImgUrl"));
                    }
                    if (!js.isNull("fi1")) {
                        info.setFigureForeground(js.optString("fi1"));
                    }
                    if (!js.isNull("fi2")) {
                        info.setFigureBackground(js.optString("fi2"));
                    }
                    if (!js.isNull("fi3")) {
                        info.setFigureWidth(js.optInt("fi3"));
                    }
                    if (!js.isNull("fi4")) {
                        info.setFigureHeight(js.optInt("fi4"));
                    }
                } else {
                    SpaceFigureBuilder figureBuilder = new SpaceFigureBuilder();
                    JSONArray array1 = JsonUtil.getArray(js, "fs");
                    if (array1 != null) {
                        for (int i = 0; i < array1.length(); i++) {
                            // Each array entry is cast to JSONObject; an entry of another type
                            // throws ClassCastException, and the broad catch then makes the whole
                            // method return null.
                            JSONObject object = (JSONObject) array1.opt(i);
                            figureBuilder.addForeground(JsonUtil.getString(object, "a1"),
                                    JsonUtil.getString(object, "a2"),
                                    JsonUtil.getString(object, "a3"));
                        }
                    }
                    JSONArray array2 = JsonUtil.getArray(js, "fb");
                    if (array2 != null) {
                        for (int i = 0; i < array2.length(); i++) {
                            JSONObject object = (JSONObject) array2.opt(i);
                            // Backgrounds take three strings ("a1", "a4", "a5") and two ints
                            // ("a2", "a3"), in that argument order, which differs from the key
                            // order.
                            figureBuilder.addBackground(JsonUtil.getString(object, "a1"),
                                    JsonUtil.getString(object, "a4"),
                                    JsonUtil.getString(object, "a5"),
                                    JsonUtil.getInt(object, "a2"),
                                    JsonUtil.getInt(object, "a3"));
                        }
                    }
                    info.setFigure(figureBuilder);
                }
                info.rankIndex = JsonUtil.getInt(js, "ri");
                JSONArray partners = JsonUtil.getArray(js, "cp");
                // Only the first entry of "cp" is used, and only when it has a "c2" user id; other
                // entries are ignored.
                if (partners != null && partners.length() > 0) {
                    JSONObject jobj = partners.getJSONObject(0);
                    if (!jobj.isNull("c2")) {
                        UserInfo partner = new UserInfo();
                        partner.setUserId(JsonUtil.getString(jobj, "c2"));
                        partner.setHeadImg(JsonUtil.getString(jobj, "c1"));
                        partner.setHeadDress(JsonUtil.getString(jobj, "c3"));
                        partner.headDressType = JsonUtil.getInt(jobj, "c5");
                        partner.setSignature(JsonUtil.getString(jobj, "c4"));
                        info.partner = partner;
                    }
                }
                JSONArray relations = JsonUtil.getArray(js, "rl");
                if (relations != null && relations.length() > 0) {
                    // The relations list is created only when "rl" has entries, so a user with
                    // none keeps the field's default.
                    info.relations = new ArrayList<>();
                    for (int idx = 0; idx < relations.length(); idx++) {
                        JSONObject jobj = relations.getJSONObject(idx);
                        RelationItem item = new RelationItem();
                        item.relationId = JsonUtil.getString(jobj, "r1");
                        item.relationName = JsonUtil.getString(jobj, "r2");
                        item.relationIcon = JsonUtil.getString(jobj, "r5");
                        item.userId = JsonUtil.getString(jobj, "r4");
                        info.relations.add(item);
                    }
                }
                // Photo URLs are read with getString, which in org.json turns non-string entries
                // into text instead of failing.
                JSONArray photos = JsonUtil.getArray(js, "photo");
                if (photos != null && photos.length() > 0) {
                    ArrayList<String> photoList = new ArrayList<>();
                    for (int idx = 0; idx < photos.length(); idx++) {
                        photoList.add(photos.getString(idx));
                    }
                    info.setPhotos(photoList);
                }
                u = info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return u;
    }

    /**
     * Builds one mixed list for the car market screen, so callers must check each element's class.
     * In order it holds a CarMarketUser when "a" exists, then the user's own cars as Badge objects
     * (or a type-4 SectionItem when "b" is present but empty), then a type-5 SectionItem. Last
     * come the market cars as two-element ArrayList<Badge> rows. An "o" of "1" gives null; a JSON
     * error returns the list built so far.
     */
    private ArrayList<Object> parseCarMarketList(String result) {
        if (result != null && result.trim().length() > 0) {
            ArrayList<Object> lst = new ArrayList<>();
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return null;
                }
                if (!js.isNull("a")) {
                    JSONObject jobj = js.getJSONObject("a");
                    CarMarketUser user = new CarMarketUser();
                    // userPoint is read through JsonUtil and set even when absent, while the other
                    // fields are set only when present.
                    user.setUserPoint(JsonUtil.getInt(jobj, "userPoint"));
                    if (!jobj.isNull("roomExperience")) {
                        user.setRoomExperience(jobj.getInt("roomExperience"));
                    }
                    if (!jobj.isNull("nickName")) {
                        user.setNickName(jobj.getString("nickName"));
                    }
                    if (!jobj.isNull("diamond")) {
                        user.setDiamond(jobj.getInt("diamond"));
                    }
                    if (!jobj.isNull("userId")) {
                        user.setUserId(jobj.getString("userId"));
                    }
                    if (!jobj.isNull("carUserId")) {
                        user.setCarUserId(jobj.getString("carUserId"));
                    }
                    lst.add(user);
                }
                if (!js.isNull("b")) {
                    JSONArray jsb = js.getJSONArray("b");
                    if (jsb != null && jsb.length() > 0) {
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                Badge car = new Badge();
                                if (!jobj.isNull("carImg")) {
                                    car.setCarImg(jobj.getString("carImg"));
                                }
                                if (!jobj.isNull("remainTime")) {
                                    car.setRemainTime(jobj.getString("remainTime"));
                                }
                                if (!jobj.isNull("isUsing")) {
                                    car.setUsing(!"0".equals(jobj.getString("isUsing")));
                                }
                                car.setRecordId(JsonUtil.getString(jobj, "Id"));
                                if (!jobj.isNull("carName")) {
                                    car.setCarName(jobj.getString("carName"));
                                }
                                if (!jobj.isNull("carId")) {
                                    car.setCarId(jobj.getString("carId"));
                                }
                                if (!jobj.isNull("carUserId")) {
                                    car.setCarUserId(jobj.getString("carUserId"));
                                }
                                lst.add(car);
                            }
                        }
                    } else {
                        // The type-4 placeholder is added only when "b" exists and is empty; a
                        // missing "b" adds nothing at this position.
                        SectionItem emptyItem = new SectionItem();
                        emptyItem.setType(4);
                        lst.add(emptyItem);
                    }
                }
                // The type-5 section is added on every successful parse, between the owned cars
                // and the market rows, even when "a", "b" and "c" are all absent.
                SectionItem section = new SectionItem();
                section.setType(5);
                lst.add(section);
                if (!js.isNull("c")) {
                    JSONArray jsb = js.getJSONArray("c");
                    if (jsb != null && jsb.length() > 0) {
                        ArrayList<Badge> cars = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            // The Badge is created before the null check, so a null entry still
                            // adds an empty Badge and keeps the pairing positions of later cars.
                            Badge car = new Badge();
                            if (jobj != null) {
                                if (!jobj.isNull("carId")) {
                                    car.setCarId(jobj.getString("carId"));
                                }
                                if (!jobj.isNull("imgWidth")) {
                                    car.setImgWidth(jobj.getInt("imgWidth"));
                                }
                                if (!jobj.isNull("imgHeight")) {
                                    car.setImgHeight(jobj.getInt("imgHeight"));
                                }
                                if (!jobj.isNull("carImg")) {
                                    car.setCarImg(jobj.getString("carImg"));
                                }
                                if (!jobj.isNull("needPoint")) {
                                    car.setNeedPoint(jobj.getInt("needPoint"));
                                }
                                if (!jobj.isNull("needDiamond")) {
                                    car.setNeedDiamond(jobj.getInt("needDiamond"));
                                }
                                if (!jobj.isNull("needRoomExp")) {
                                    car.setNeedRoomExp(jobj.getInt("needRoomExp"));
                                }
                                if (!jobj.isNull("carName")) {
                                    car.setCarName(jobj.getString("carName"));
                                }
                                if (!jobj.isNull("dayOfTenancy")) {
                                    car.setDayOfTenancy(jobj.getString("dayOfTenancy"));
                                }
                                if (!jobj.isNull("needRoomExpImg")) {
                                    car.setNeedRoomExpImg(jobj.getString("needRoomExpImg"));
                                }
                            }
                            cars.add(car);
                        }
                        // group the cars into rows of two
                        if (cars.size() > 0) {
                            // For example, 5 cars give 5 / 2 + 1 = 3 rows: row 0 takes positions 0
                            // and 1, row 1 takes 2 and 3, and row 2 takes position 4 alone,
                            // because 5 is not less than 5.
                            int rows = cars.size() % 2 == 0 ? cars.size() / 2 : cars.size() / 2 + 1;
                            for (int row = 0; row < rows; row++) {
                                ArrayList<Badge> pair = new ArrayList<>();
                                int pos = row * 2;
                                pair.add(cars.get(pos));
                                if (pos + 1 < cars.size()) {
                                    pos++;
                                    pair.add(cars.get(pos));
                                }
                                lst.add(pair);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return lst;
        }
        return null;
    }

    private ArrayList<UserInfo> parseCarSearch(String result) {
        ArrayList<UserInfo> lst = null;
        if (result != null && result.trim().length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return null;
                }
                String carRoot = JsonUtil.getString(js, "cr");
                String headRoot = JsonUtil.getString(js, "ur");
                String imageRoot = JsonUtil.getString(js, "lr");
                String dressRoot = JsonUtil.getString(js, "dr");
                if (!js.isNull("ul")) {
                    JSONArray jsb = js.getJSONArray("ul");
                    if (jsb != null && jsb.length() > 0) {
                        lst = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                UserInfo u = new UserInfo();
                                // The id arrives as a number and is stored as text.
                                u.setUserId("" + JsonUtil.getInt(jobj, "id"));
                                u.setNickName(JsonUtil.getString(jobj, "n"));
                                u.setHeadImg(headRoot + JsonUtil.getString(jobj, "h"));
                                u.setDressUrl(dressRoot + JsonUtil.getString(jobj, "d"));
                                u.setImage(imageRoot + JsonUtil.getString(jobj, "i"));
                                u.setImageWidth(JsonUtil.getInt(jobj, "iw"));
                                u.setImageHeight(JsonUtil.getInt(jobj, "ih"));
                                // the last item carries the paging state
                                if (idx == jsb.length() - 1) {
                                    // "hm" is read with getString, which throws when the key is
                                    // absent. The catch then returns the list without this last
                                    // user. Any value other than "0" means more results.
                                    u.setHasMore(!"0".equals(js.getString("hm")));
                                    u.setNextPage(JsonUtil.getInt(js, "np"));
                                }
                                if (!jobj.isNull("cl")) {
                                    ArrayList<Badge> cars = new ArrayList<>();
                                    JSONArray carArray = jobj.getJSONArray("cl");
                                    if (carArray != null && carArray.length() > 0) {
                                        for (int i = 0; i < carArray.length(); i++) {
                                            JSONObject carObj = carArray.getJSONObject(i);
                                            if (carObj != null) {
                                                Badge car = new Badge();
                                                car.setCarId("" + JsonUtil.getInt(carObj, "i"));
                                                car.setCount(JsonUtil.getInt(carObj, "c"));
                                                // Each car image is the reply's car root plus the
                                                // car's "m".
                                                car.setCarImg(carRoot + JsonUtil.getString(carObj, "m"));
                                                cars.add(car);
                                            }
                                        }
                                    }
                                    u.setCars(cars);
                                }
                                lst.add(u);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns the "a" value of an update-link reply, or null when the server refuses with "o"
     * equal to "1", the reply is blank or the JSON fails.
     */
    private String parseLinkResult(String result) {
        String link = null;
        if (result != null && result.trim().length() > 0) {
            try {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return null;
                }
                link = JsonUtil.getString(js, "a");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return link;
    }

    /**
     * Parses one user's car record and its drive list. A non-blank userCarId from the caller wins
     * over the reply's "cc", so the record keeps the id that was asked for. A null reply gives
     * null. A JSON error returns the partly filled user.
     */
    private UserInfo parseUserCarInfo(String result, String userCarId) {
        UserInfo u = null;

        if (result != null && result.trim().length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return null;
                }

                u = new UserInfo();
                u.setUserId("" + JsonUtil.getInt(js, "id"));
                u.setNickName(JsonUtil.getString(js, "n"));
                u.setImage(JsonUtil.getString(js, "i"));
                u.setImageWidth(JsonUtil.getInt(js, "iw"));
                u.setImageHeight(JsonUtil.getInt(js, "ih"));

                u.setDriveCount(JsonUtil.getInt(js, "dc"));

                if (userCarId == null || userCarId.trim().length() <= 0) {
                    u.setUserCarId(JsonUtil.getString(js, "cc"));
                } else {
                    u.setUserCarId(userCarId);
                }

                if (!js.isNull("dl")) {
                    ArrayList<UserInfo> info_lst = new ArrayList<>();
                    JSONArray jsb = js.getJSONArray("dl");
                    if (jsb != null && jsb.length() > 0) {
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                UserInfo info = new UserInfo();
                                // Each drive image is the reply-level root "r" plus the drive's
                                // "h", set only when both exist.
                                if (!js.isNull("r") && !jobj.isNull("h")) {
                                    info.setDriveImg(js.getString("r") + jobj.getString("h"));
                                }
                                info.setDriveName(JsonUtil.getString(jobj, "n"));
                                info.setDriveId("" + JsonUtil.getInt(jobj, "i"));
                                // Start, end and price are ints; their units are whatever the
                                // server sends.
                                info.setDriveStart(JsonUtil.getInt(jobj, "s"));
                                info.setDriveEnd(JsonUtil.getInt(jobj, "e"));
                                info.setDrivePrice(JsonUtil.getInt(jobj, "p"));
                                info_lst.add(info);
                            }
                        }
                    }
                    u.setDriveList(info_lst);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return u;
        }
        return null;
    }

    /**
     * Stores a room under the signed-in user's id in MessageManager. A roomStatus of 0 goes to the
     * KTV cache and anything else to the multi-room cache, and roomType is passed through
     * unchanged.
     */
    private void cacheRoomData(int roomStatus, int roomType) {
        String userId = UserSession.getInstance().getUserId();
        if (roomStatus == 0) {
            MessageManager.getInstance().cacheKtvRoom(userId, roomType);
        } else {
            MessageManager.getInstance().cacheMultiRoom(userId, roomType);
        }
    }

    /**
     * Replaces "$room_name$" and then "$room_id$" in text. For example, "Join $room_name$
     * ($room_id$)" with title "Party" and id "42 " gives "Join Party (42 )". A null or empty text,
     * or a null title or id, returns text untouched with its placeholders still in place.
     */
    private String fillRoomPlaceholders(String text, String roomTitle, String roomId) {
        if (text != null && text.length() > 0 && roomTitle != null && roomId != null) {
            String result = text.replace("$room_name$", roomTitle);
            if (result != null) {
                text = result.replace("$room_id$", roomId);
            }
        }
        return text;
    }

    /**
     * Fetches the room-type list by GET. It throws NetworkException when the network check fails
     * and DataException for any failure during the request or parse. The raw reply is saved in
     * DataCache under roomTypeListKey only when the parsed list is non-empty. Because
     * parseRoomTypeList wraps all types into one element, that holds whenever the reply has an "a"
     * array.
     */
    public ArrayList<RoomInfo> getRoomTypeList(int stamp) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();

        try {
            String strUrl = UrlConfig.getUrl(ApiEndpoint.GET_ROOM_TYPE_LIST);
            String result = client.get(strUrl);
            ArrayList<RoomInfo> lst = parseRoomTypeList(result);
            if (lst != null && lst.size() > 0) {
                DataCache.instance.save(StorageUtil.INSTANCE.roomTypeListKey(), result);
            }
            return lst;
        } catch (Exception e) {

            e.printStackTrace();
            throw new DataException();
        }
    }

    public ArrayList<RoomInfo> searchFamilyRooms(String aId, int page, int page_size) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();

        // The search word, page and page size go as a plain UTF-8 form body; aId is sent as the
        // word exactly as given.
        String reqData = "word=" + aId
                + "&page=" + page
                + "&pagesize=" + page_size;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.SEARCH_FAMILY_ROOM);
            String result = client.post(urlStr, reqData.getBytes(StandardCharsets.UTF_8));
            return parseFamilyRooms(result);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Searches rooms with an encrypted form body. A failed network check throws, but every later
     * failure is swallowed and gives null.
     */
    public SearchResult searchKRooms(String aId, int page, String word) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        SearchResult searchResult = null;
        try {
            // String.valueOf(StandardCharsets.UTF_8) yields the charset name "UTF-8", which
            // URLEncoder.encode accepts. A null word is not encoded and is appended as the text
            // "null".
            String reqData = "userId=" + aId + "&page=" + page + "&word=" + (word != null ? URLEncoder.encode(word, String.valueOf(StandardCharsets.UTF_8)) : word);
            String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_SEARCH_KROOM_LIST);
            searchResult = parseSearchKRooms(client.post(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
        }
        return searchResult;
    }

    /**
     * Lists public rooms by GET with the page and page size in the query string. Only page 1 with
     * at least one room is saved under "/room/room_public", so the cache always holds the first
     * page.
     */
    public ArrayList<RoomInfo> getSysRoomList(int page, int page_size) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_SYS_ROOM_LIST)
                + "?page=" + page
                + "&page_size=" + page_size;
        try {
            String result = client.get(urlStr);
            ArrayList<RoomInfo> lst = parseSysRooms(result);
            if (page == 1 && lst != null && lst.size() > 0) {
                DataCache.instance.save("/room/room_public", result);
            }
            return lst;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Loads upgrade choices for a room; aId is sent as roomId in an encrypted body and parsed by
     * parseUpgradeRoom.
     */
    public RoomInfo getUpgradeRoomList(String aId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_UPGRADE_ROOM_LIST);
            return parseUpgradeRoom(client.post(urlStr,
                    KCryptor.encrypt(("roomId=" + aId).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Fetches room-entry history. A null or blank user id is sent as "0". Transport errors are
     * swallowed and leave result null, which parseEnterHistory turns into null, so the caller gets
     * null rather than an exception.
     */
    public PagedResult getUserRoomEnterHistory(String aId, int page) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "userId=" + ((aId == null || aId.trim().length() <= 0) ? "0" : aId) + "&page=" + page;
        String result = null;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_USER_ROOM_ENTER_HISTORY);
            result = client.post(urlStr, reqData.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
        }
        return parseEnterHistory(result);
    }

    /**
     * Downloads a song's lyric file to path and returns what client.download reports. A null info
     * returns false before the network check.
     */
    public boolean downloadSongLrc(FriendInfo info, String path) throws NetworkException, DataException {
        if (info == null)
            return false;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();

        try {

            // With songType 0 the song key becomes song_id and record_id stays "0". With songType
            // 2 the key fills both. Any other type sends song_id "-1" and record_id "0".
            String song_id = "-1";
            String record_id = "0";
            if (0 == info.getSongType()) {
                song_id = info.getSongKeyId();
            }
            if (2 == info.getSongType()) {
                song_id = info.getSongKeyId();
                record_id = info.getSongKeyId();
            }

            // A null song name makes URLEncoder.encode throw, and the catch turns that into
            // DataException.
            String strUrl = UrlConfig.getUrl(ApiEndpoint.GET_SONG_LRC)
                    + "?song_id=" + song_id
                    + "&lrc_type=" + info.getLrcType()
                    + "&song_name=" + URLEncoder.encode(info.getSongName(), String.valueOf(StandardCharsets.UTF_8))
                    + "&record_id=" + record_id;
            return client.download(strUrl, path);
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Posts the user and room to the KTV ad endpoint and returns the reply text, decrypted when
     * KCryptor flags it. Encoding and decoding both use the platform default charset. A null reply
     * or any error is logged and returns null.
     */
    public String loadKtvRoomAd(String roomId, String userId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String data = AppUtilsKt.concatToString("a=", userId, "&b=", roomId);
        Logger.log("scoreboard", "loadKtvRoomAd:", data);
        try {
            String url = UrlConfig.getUrl(ApiEndpoint.KTV_ROOM_AD_POINT);
            Charset charset = Charset.defaultCharset();
            byte[] d = data.getBytes(charset);
            byte[] r = client.postForBytes(url, KCryptor.encrypt(d));
            byte[] res = r != null && KCryptor.isEncrypted(r) ? KCryptor.decrypt(r) : r;
            return new String(res, charset);
        } catch (Exception ex) {
            Logger.log("adPoint", "loadKtvRoomAd err:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Sends an auction bid as an encrypted JSON map. It returns silently, without a network check,
     * when any of the buyer, target or room fields is null or blank. aId is not checked.
     */
    public void sendAuction(String aId, String buyId, String buyName, String auctionId, String auctionName, int price, String rId, int rService) throws NetworkException, DataException {
        if (buyId == null || buyId.trim().length() <= 0 ||
                buyName == null || buyName.trim().length() <= 0 ||
                auctionId == null || auctionId.trim().length() <= 0 ||
                auctionName == null || auctionName.trim().length() <= 0 ||
                rId == null || rId.trim().length() <= 0
        )
            return;

        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        // The room service is collapsed to two codes: 0 becomes 1 and any other value, for example
        // 5, becomes 2.
        if (rService == 0) {
            rService = 1;
        } else {
            rService = 2;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("originator", aId);
        map.put("buyerId", buyId);
        map.put("buyerName", buyName);
        map.put("beUserId", auctionId);
        map.put("beUserName", auctionName);
        map.put("price", "" + price);
        map.put("roomId", rId);
        map.put("roomServer", "" + rService);
        try {
            String strUrl = UrlConfig.getUrl(ApiEndpoint.AUCTION);
            // The reply is ignored; only an exception, turned into DataException, tells the caller
            // something failed.
            client.post(strUrl, KCryptor.encrypt(JsonUtil.toJson(map).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Parses the reply of deleteRoomEnterHistory into an ApiResult. A null reply gives null. Text
     * that is not JSON also gives null, because apiResult is only created after parsing succeeds.
     */
    public ApiResult parseDeleteHistory(String result) {
        ApiResult apiResult = null;
        if (result != null && result.length() >= 0) {
            try {
                JSONObject js = new JSONObject(result);
                apiResult = new ApiResult();
                if (!js.isNull("o")) {
                    apiResult.status = js.optInt("o");
                }
                if (!js.isNull("m")) {
                    apiResult.message = js.optString("m");
                }
                if (!js.isNull("a") && !js.isNull("c") && !js.isNull("b") && !js.isNull("e")) {
                    // All four keys must be present. For example, "a" 1.5, "c" 2, "b" 3.25 and "e"
                    // 4 give "1.5|2|3.25|4", joined in the order a, c, b, e.
                    apiResult.location = js.optDouble("a") + "|" + js.optInt("c") + "|" + js.optDouble("b") + "|"
                            + js.optInt("e");
                }
                if (!js.isNull("hoo")) {
                    // hooJson is set only when "hoo" exists, while json always holds the whole
                    // reply, so callers can read keys this parser does not map.
                    apiResult.hooJson = js;
                }
                apiResult.json = js;
            } catch (JSONException e) {
            }
            return apiResult;
        }
        return null;
    }

    /**
     * Parses recommended rooms from "r". Any "o" other than "0" returns null, a stricter test than
     * the "1"-means-failure checks elsewhere. Otherwise the list is created first, so a reply with
     * no rooms gives an empty list, and a failure midway returns the rooms parsed so far.
     */
    public ArrayList<RoomInfo> parseRecommRooms(String str) {
        if (str == null || str.length() < 0)
            return null;

        ArrayList<RoomInfo> lst = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(str);
            if (!json.isNull("o") && !String.valueOf(0).equals(json.get("o")))
                return null;

            if (!json.isNull("r")) {
                JSONArray jsb = json.getJSONArray("r");
                if (jsb != null && jsb.length() > 0) {
                    for (int idx = 0; idx < jsb.length(); idx++) {
                        JSONObject jobj = jsb.getJSONObject(idx);
                        if (jobj != null) {
                            RoomInfo info = new RoomInfo();
                            info.roomId = JsonUtil.getString(jobj, "a");
                            info.title = JsonUtil.getString(jobj, "b");
                            info.imageUrl = JsonUtil.getString(jobj, "c");
                            info.roomSkin = JsonUtil.getString(jobj, "d");

                            // Here the flags come as numbers: any non-zero "e", "l" or "k" counts
                            // as on.
                            info.lastMic = JsonUtil.getInt(jobj, "e") != 0;
                            info.popularized = JsonUtil.getInt(jobj, "l") != 0;

                            info.sortIndex = JsonUtil.getInt(jobj, "f");

                            info.chatLimited = JsonUtil.getInt(jobj, "k") != 0;
                            info.typeFlag = JsonUtil.getInt(jobj, "g") == 0 ? 0 : 1;
                            info.photo = JsonUtil.getString(jobj, "h");
                            // musicState is forced to 0 first, so only an "i" of exactly 1 gives 1
                            // and any other value gives 0.
                            info.musicState = 0;
                            if (JsonUtil.getInt(jobj, "i") == 1)
                                info.musicState = 1;

                            info.userId = JsonUtil.getString(jobj, "j");
                            lst.add(info);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Parses public rooms (getSysRoomList). An "o" of "1" returns null and a reply without "r"
     * gives an empty list. JSON errors are swallowed and return the rooms parsed so far.
     */
    public ArrayList<RoomInfo> parseSysRooms(String str) {
        if (str == null || str.length() < 0)
            return null;
        ArrayList<RoomInfo> infoList = null;

        try {
            JSONObject json = new JSONObject(str);
            if (!json.isNull("o") && "1".equals(json.get("o")))
                return null;

            infoList = new ArrayList<>();

            if (!json.isNull("r")) {
                JSONArray jsb = json.getJSONArray("r");
                if (jsb != null && jsb.length() > 0) {
                    for (int idx = 0; idx < jsb.length(); idx++) {
                        JSONObject jobj = jsb.getJSONObject(idx);
                        if (jobj != null) {
                            RoomInfo info = new RoomInfo();
                            info.roomId = JsonUtil.getString(jobj, "a");
                            info.title = JsonUtil.getString(jobj, "b");
                            info.imageUrl = JsonUtil.getString(jobj, "c");
                            info.roomSkin = JsonUtil.getString(jobj, "d");

                            if (!jobj.isNull("e"))
                                info.lastMic = !"0".equals(jobj.getString("e"));

                            if (!json.isNull("np"))
                                info.hasNextPage = json.getInt("np") == 1;

                            if (!jobj.isNull("f"))
                                info.chatLimited = !"0".equals(jobj.getString("f"));

                            if (!jobj.isNull("g")) {
                                info.typeFlag = "0".equals(jobj.getString("g")) ? 0 : 1;
                            }

                            info.photo = JsonUtil.getString(jobj, "h");
                            if (!jobj.isNull("i"))
                                info.musicState = JsonUtil.getInt(jobj, "i");
                            info.popularized = JsonUtil.getInt(jobj, "popularize") == 1;
                            info.userId = JsonUtil.getString(jobj, "j");

                            try {
                                if (AppUtils.isNumeric(JsonUtil.getString(jobj, "k"))) {
                                    info.sortIndex = Integer.parseInt(JsonUtil.getString(jobj, "k"));
                                }
                            } catch (Exception e) {
                            }

                            infoList.add(info);
                        }

                    }
                }
            }
        } catch (JSONException e) {
        }
        return infoList;
    }

    /**
     * Reads status "o" and message "m" from the add-drive reply. A null or blank reply gives null,
     * and text that is not JSON gives an empty PagingInfo.
     */
    public PagingInfo parseDriveResult(String result) {
        PagingInfo pager = null;

        if (result != null && result.trim().length() > 0) {
            try {
                pager = new PagingInfo();
                JSONObject js = new JSONObject(result);
                pager.setStatus(JsonUtil.getInt(js, "o"));
                pager.setMessage(JsonUtil.getString(js, "m"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return pager;
        }
        return null;
    }

    /**
     * Parses car entrance animations. Frame names in "p" are joined to the reply root "ru". For
     * example, root "/ani/" and frame "1.png" give "/ani/1.png". The list is created only when "p"
     * exists; a JSON error returns the animations parsed so far.
     */
    public ArrayList<CarAnimation> parseCarAnimations(String result) {
        ArrayList<CarAnimation> lst = null;
        if (result != null && result.length() > 0) {
            try {
                JSONObject js = new JSONObject(result);
                String root = JsonUtil.getString(js, "ru");
                if (!js.isNull("p")) {
                    lst = new ArrayList<>();
                    JSONArray jsb = js.getJSONArray("p");
                    for (int idx = 0; idx < jsb.length(); idx++) {
                        JSONObject jobj = jsb.getJSONObject(idx);
                        CarAnimation anim = new CarAnimation();
                        anim.setCarId(JsonUtil.getString(jobj, "c"));
                        anim.setRepeatCount(JsonUtil.getInt(jobj, "r"));
                        anim.setX(JsonUtil.getInt(jobj, "x"));
                        anim.animType = JsonUtil.getInt(jobj, "a");
                        if (!jobj.isNull("p")) {
                            JSONArray frames = jobj.getJSONArray("p");
                            ArrayList<String> images = new ArrayList<>();
                            for (int i = 0; i < frames.length(); i++) {
                                images.add(root + frames.getString(i));
                            }
                            anim.setImages(images);
                        }
                        // When the animation reports kind 3 and has an "aurl", the frame list is
                        // dropped and the single URL is used instead.
                        if (anim.getKind() == 3 && !jobj.isNull("aurl")) {
                            anim.setImages(null);
                            anim.animUrl = jobj.getString("aurl");
                        }
                        lst.add(anim);
                    }
                    // The animation version is stored in Prefs only after every entry has parsed,
                    // so a failing reply leaves the stored version unchanged.
                    Prefs.putInt("KURO_OK_CAR_ANI_VERSION", JsonUtil.getInt(js, "v"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Adds a drive for a user's car through an encrypted POST. Transport and parse errors are
     * swallowed and give null; only a failed network check throws.
     */
    public PagingInfo buyCarInfo(String userId, String userCarId) throws NetworkException {
        PagingInfo pager = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String param = "uId=" + userId + "&ucId=" + userCarId;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.ADD_CAR_DRIVE);
            pager = parseDriveResult(client.post(urlStr, KCryptor.encrypt(param.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pager;
    }

    /**
     * Reads status "o", value "a" and message "error" from a buy-car reply, each only when
     * present. A null or blank reply gives null.
     */
    public PagingInfo parseBuyCarResult(String result) {
        PagingInfo pager = null;

        if (result != null && result.trim().length() > 0) {
            try {
                pager = new PagingInfo();
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o")) {
                    pager.setStatus(JsonUtil.getInt(js, "o"));
                }
                if (!js.isNull("a")) {
                    pager.setValue(JsonUtil.getInt(js, "a"));
                }
                if (!js.isNull("error")) {
                    pager.setMessage(JsonUtil.getString(js, "error"));
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return pager;
        }
        return null;
    }

    /**
     * Buys a car through a GET with all parameters in the query string. Any failure after the
     * network check is swallowed and gives null.
     */
    public PagingInfo buyCar(String userId, String carId, int flag, int page, int page_size) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.BUY_CAR)
                + "?userId=" + userId
                + "&carId=" + carId
                + "&flag=" + flag
                + "&platform=" + DeviceInfo.getPlatformCode()
                + "&page=" + page
                + "&pageSize=" + page_size;
        PagingInfo pager = null;
        try {
            pager = parseBuyCarResult(client.get(urlStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pager;
    }

    /**
     * The room detail reply (getRoomInfo) as the live room screen holds it: what parseRoomDetail
     * reads, under that screen's names. Null for a null or blank reply.
     */
    public app.gift2.RoomInfo parseRoomInfo(String result) {
        // Calls parseRoomDetail, so this method has the same side effects: it sets the blacklist
        // check interval, the scoreboard state and the user-info cache duration.
        LiveRoomInfo detail = parseRoomDetail(result);
        if (detail == null) {
            return null;
        }
        app.gift2.RoomInfo info = new app.gift2.RoomInfo();
        info.success = detail.success;
        info.errorMessage = detail.error;
        info.roomId = detail.roomId;
        info.roomName = detail.roomName;
        // The family room's settings page reads the name and notice (post) under these names, the
        // older room page's header a family room's name as altName.
        info.name = info.altName = detail.roomName;
        info.post = detail.announcement;
        info.roomType = detail.roomType;
        info.ownerId = detail.ownerId;
        info.ownerName = detail.ownerName;
        // The room's anchor is its owner (the host's song is named after it).
        info.anchorId = detail.ownerId;
        info.anchorName = detail.ownerName;
        info.announcement = detail.announcement;
        info.notice = detail.announcement;
        info.welcome = detail.welcomeText;
        info.bgType = detail.backgroundType;
        info.bgUrl = detail.backgroundUrl;
        info.shareTip = detail.shareTip;
        info.privateRoom = detail.privateRoom;
        info.isPrivateRoom = detail.privateRoom;
        info.level = detail.level;
        info.userLevel = detail.userLevel;
        info.vipLevel = detail.vipLevel;
        info.gender = detail.gender;
        // A host-mic room takes the host's song (LiveManager.isSingerOnline reads speakerOnline).
        info.hostMic = info.speakerOnline = detail.hostMic;
        info.effectFileUrl = detail.effectFileUrl;
        info.effectFileVersion = detail.effectFileVersion;
        info.giftPackTitle = detail.giftPackTitle;
        info.uploadHonourUser = detail.uploadHonourUser;
        info.youtubeSingAlert = detail.youtubeSingAlert;
        info.klineItems = detail.lines;
        // liveId is roomId read as an int through AppUtils.parseIntOrZero.
        info.liveId = AppUtils.parseIntOrZero(detail.roomId);
        // The reply is parsed again here for keys parseRoomDetail does not keep. A JSON error
        // stops at the failing line and leaves the rest of this block at its defaults, but the
        // lines after the catch still run.
        try {
            // The longest song the room lets a member order, under the live page's name (LiveInfo.addSongLen).
            info.addSongLen = Math.round(JsonUtil.getFloat(new JSONObject(result), "addSongLen"));
            // The signed-in user's name in this room (LiveInfo.userName), which the user's chat lines carry.
            info.nickName = info.nickname = JsonUtil.getString(new JSONObject(result), "userName");
            JSONObject room = new JSONObject(result);
            // The room agreement the user has still to accept (LiveInfo.agreementVersion, agreementTime).
            info.agreementId = JsonUtil.getString(room, "agreementVersion");
            info.agreementUrl = JsonUtil.getInt(room, "agreementTime");
            // needsConfirm is true exactly when agreementVersion is a non-empty string.
            info.needsConfirm = info.agreementId != null && info.agreementId.length() > 0;
            // The room page's entry type (its quick messages are set up for type 1).
            info.entryType = JsonUtil.getInt(room, "entryType");
            // The entry price asked of this user (LiveInfo.isVisible, payPrice; payType 1 diamonds, else coins).
            info.needsPay = JsonUtil.getBoolean(room, "isVisible");
            info.fee = String.valueOf(JsonUtil.getLong(room, "payPrice"));
            info.feeType = JsonUtil.getInt(room, "payType") == 1 ? 1 : 0;
            // A family's room: its family and the user's role there (LiveInfo.familyId, familyIdentity).
            info.familyId = JsonUtil.getString(room, "familyId");
            info.role = JsonUtil.getInt(room, "familyIdentity");
            // The room's password switch and password (the family room's settings page shows them).
            info.passwordEnabled = detail.privateRoom;
            info.password = JsonUtil.getString(room, "roomPassword");
            // A family room's song right (1 everyone, 2 members, 3 only managers) and honour switch, which its settings page shows.
            info.authType = JsonUtil.getInt(room, "authType");
            info.honourEnabled = JsonUtil.getBoolean(room, "honourEnabled");
            // Seconds in the room before it is recorded in the user's history (LiveInfo.exitDelay).
            info.delaySeconds = JsonUtil.getInt(room, "exitDelaySeconds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The room's settings, its managers ("a1", the admins the menu filter asks for) and its menu.
        info.intro = detail.roomDesc;
        info.avatar = detail.roomImageUrl;
        info.headUrl = detail.roomImageUrl;
        info.started = detail.privateRoom;
        info.managers = detail.managers;
        info.admins = detail.managers;
        // Menu items are copied one by one into app.gift2.MenuItem only when parseRoomDetail found
        // any; otherwise info.menuItems keeps its default.
        if (detail.menuItems != null) {
            info.menuItems = new ArrayList<>();
            for (RoomMenuItem item : detail.menuItems) {
                info.menuItems.add(new app.gift2.MenuItem(item.getUrl(), item.getTitle(), item.getIcon()));
            }
        }
        return info;
    }

    /**
     * Parses the full room detail into a LiveRoomInfo. Most keys are copied only when present. It
     * also writes shared state outside the object: the blacklist check interval, the scoreboard's
     * history, user count and data, and the user-info cache duration. A null or blank reply gives
     * null. A JSON error returns the object filled up to the failing key, with no exception
     * reaching the caller.
     */
    public LiveRoomInfo parseRoomDetail(String result) {

        // Logs the whole raw reply at debug level before any check.
        Logger.debug("--->>> 房间信息信息 res:\r\n" + result);

        if (result != null && result.trim().length() > 0) {
            LiveRoomInfo ri = new LiveRoomInfo();
            try {

                JSONObject js = new JSONObject(result);

                if (!js.isNull("o")) {
                    // success is false only when "o" is the string "1". If "o" is absent, success
                    // keeps LiveRoomInfo's default.
                    ri.success = !"1".equals(js.get("o"));
                }
                if (!js.isNull("error")) {
                    ri.error = js.getString("error");
                }

                if (!js.isNull("blackListCheckTime")) {
                    int time = js.getInt("blackListCheckTime");
                    // Sets the interval in ErrorReporter's shared instance as a side effect of
                    // parsing, before any room field is read.
                    ErrorReporter.INSTANCE.setCheckInterval(time);
                }
                if (!js.isNull("id")) {
                    ri.roomId = js.getString("id");
                }
                if (!js.isNull("a")) {
                    ri.ownerId = js.getString("a");
                }

                if (!js.isNull("ad_wait_time")) {
                    ri.adWaitTime = js.getInt("ad_wait_time");
                }

                // Managers are listed only when "a1" has entries; parseRoomInfo then exposes this
                // same list as both managers and admins.
                if (!js.isNull("a1")) {
                    JSONArray jsb = js.getJSONArray("a1");
                    if (jsb != null && jsb.length() > 0) {
                        ri.managers = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                UserInfo u = new UserInfo();

                                if (!jobj.isNull("a2")) {
                                    u.setUserId(jobj.getString("a2"));
                                    if (u.getUserId() != null) {
                                        UserSession.getInstance().getUserId().equals(u.getUserId());
                                    }
                                }
                                if (!jobj.isNull("a3"))
                                    u.setNickName(jobj.getString("a3"));
                                if (!jobj.isNull("a4"))
                                    u.setHeadImg(jobj.getString("a4"));
                                if (!jobj.isNull("a5"))
                                    u.setHeadDress(jobj.getString("a5"));
                                // Each manager's head-dress type is read through JsonUtil, so it
                                // is set even when "a6" is absent.
                                u.headDressType = JsonUtil.getInt(jobj, "a6");
                                ri.managers.add(u);
                            }
                        }
                    }
                }

                if (!js.isNull("b")) {
                    ri.roomName = js.getString("b");
                }

                if (!js.isNull("utl")) {
                    ri.backgroundType = AppUtilsKt.getIntValue(js, "utl");
                }

                if (!js.isNull("c")) {
                    ri.announcement = js.getString("c");
                }

                if (!js.isNull("d")) {
                    ri.roomImageUrl = js.getString("d");
                }
                ri.userData = JsonUtil.getString(js, "ud");

                if (!js.isNull("f")) {
                    ri.privateRoom = !"0".equals(js.getString("f"));
                }

                if (!js.isNull("g")) {
                    ri.welcomeText = js.getString("g");
                }

                if (!js.isNull("h")) {
                    ri.micLocked = !"0".equals(js.getString("h"));
                }

                if (!js.isNull("i")) {
                    ri.entryChatLimit = !"0".equals(js.getString("i"));
                }

                if (!js.isNull("j")) {
                    // A "j" of "0" maps to gender 1 and any other value to 0, the reverse of the
                    // list parsers.
                    ri.gender = "0".equals(js.getString("j")) ? 1 : 0;
                }

                if (!js.isNull("k")) {
                    ri.popularize = js.getInt("k");
                }

                if (!js.isNull("l")) {
                    ri.defaultLine = js.getString("l");
                }

                if (!js.isNull("m")) {
                    ri.muted = !"0".equals(js.getString("m"));
                }

                if (!js.isNull("n")) {
                    ri.maxUsers = js.getInt("n");
                }

                if (!js.isNull("p")) {
                    ri.userCount = js.getInt("p");
                }

                if (!js.isNull("t")) {
                    ri.visitorCount = js.getInt("t");
                }

                if (!js.isNull("q")) {
                    // The id is passed with a trailing space, so a room "42" named "Party" fills
                    // "$room_id$" with "42 ". A null roomId becomes the text "null ".
                    ri.shareText = fillRoomPlaceholders(js.getString("q"), ri.roomName, ri.roomId + " ");
                }

                if (!js.isNull("shareTip")) {
                    ri.shareTip = js.optString("shareTip");
                }

                if (!js.isNull("r")) {
                    ri.rank = js.getInt("r");
                }

                if (!js.isNull("s")) {
                    ri.publicRoom = "1".equals(js.getString("s"));
                }

                if (!js.isNull("y")) {
                    ri.roomTag = js.getString("y");
                }

                if (!js.isNull("myf")) {
                    ri.myFavorite = JsonUtil.matches(js, "myf", "1");
                }

                if (!js.isNull("u")) {
                    ri.ownerName = ByteUtil.decode(js.getString("u"));
                }

                if (!js.isNull("v")) {
                    ri.ownerAvatar = js.getString("v");
                }

                if (!js.isNull("z")) {
                    ri.levelImage = js.getString("z");
                }

                if (!js.isNull("aa")) {
                    ri.roomLevel = js.getInt("aa");
                }

                if (!js.isNull("ac")) {
                    ri.levelName = js.getString("ac");
                }

                // The room's experience values are read as longs and set even when absent.
                ri.curRoomExp = JsonUtil.getLong(js, "curRoomExp");
                ri.nextRoomExp = JsonUtil.getLong(js, "nextRoomExp");

                if (!js.isNull("af")) {
                    ri.levelIcon = js.getString("af");
                }

                if (!js.isNull("ai")) {
                    ri.vipLevel = js.getInt("ai");
                }

                ri.roomKind = JsonUtil.getInt(js, "aj");
                ri.micCount = JsonUtil.getInt(js, "ak");
                ri.micMode = JsonUtil.getInt(js, "al");

                ri.backgroundUrl = JsonUtil.getString(js, "am");
                ri.backgroundThumb = JsonUtil.getString(js, "an");
                ri.themeColor = JsonUtil.getString(js, "ao");

                // The description key depends on the room kind: kind 1 reads "e" and every other
                // kind reads "ap".
                if (ri.roomKind == 1) {
                    ri.roomDesc = JsonUtil.getString(js, "e");
                } else {
                    ri.roomDesc = JsonUtil.getString(js, "ap");
                }

                ri.extra = JsonUtil.getValue(js, "aq");

                ri.keepAlive = JsonUtil.matches(js, "ar", "1");

                ri.roomType = JsonUtil.getInt(js, "as");
                ri.allowGift = JsonUtil.matches(js, "at", "1");
                ri.allowChat = JsonUtil.matches(js, "au", "1");

                // The icon root comes from key "menuiocn" and prefixes each menu item's "i". Each
                // item needs "t", "i" and "u"; getString throws on a missing one, which ends the
                // whole parse at the catch.
                String menuIcon = JsonUtil.getString(js, "menuiocn");
                if (!js.isNull("menuitem")) {
                    JSONArray jsb = js.getJSONArray("menuitem");
                    if (jsb != null && jsb.length() > 0) {
                        ArrayList<RoomMenuItem> folderList = new ArrayList<>();
                        for (int idx = 0; idx < jsb.length(); idx++) {
                            JSONObject jobj = jsb.getJSONObject(idx);
                            if (jobj != null) {
                                jobj.getString("u").equals("http://ktv_room_scoreboard");
                                RoomMenuItem info = new RoomMenuItem();
                                info.setTitle(jobj.getString("t"));
                                info.setIcon(menuIcon + jobj.getString("i"));
                                info.setUrl(jobj.getString("u"));
                                folderList.add(info);

                            }
                        }
                        ri.menuItems = folderList;
                    }
                }

                if (!js.isNull("car")) {
                    // "car" holds JSON as a string and is parsed a second time; a string that is
                    // not JSON throws and ends the parse.
                    JSONObject carObj = new JSONObject(js.getString("car"));
                    Badge car = new Badge();

                    car.setCarName(JsonUtil.getString(carObj, "n"));
                    car.setCarImg(JsonUtil.getString(carObj, "m"));
                    car.setCarId(JsonUtil.getString(carObj, "i"));
                    car.setUcg(1 == JsonUtil.getInt(carObj, "ucg"));

                    ri.car = car;

                    ri.carVersion = JsonUtil.getInt(carObj, "v");
                    ri.carType = JsonUtil.getInt(carObj, "t");
                }

                ri.userCarId = JsonUtil.getString(js, "uci");
                ri.enterHint = JsonUtil.getString(js, "eh");

                ri.chatSelfOnly = JsonUtil.matches(js, "ch", "1");

                ri.micLayout = JsonUtil.getInt(js, "mh");

                if (!js.isNull("regex")) {
                    ri.nameRegex = JsonUtil.getString(js, "regex");
                }

                // The custom lines from "lines" are collected, and the default line is then always
                // inserted at index 0 with type -1. The list therefore has at least one item, even
                // when "lines" is absent or defaultLine is null.
                ArrayList<KlineItem> kline = new ArrayList<>();
                if (!js.isNull("lines")) {
                    JSONArray jsb = js.getJSONArray("lines");
                    for (int i = 0; i < jsb.length(); i++) {
                        JSONObject jsonObject = jsb.getJSONObject(i);
                        KlineItem klineItem = new KlineItem();
                        klineItem.setText(JsonUtil.getString(jsonObject, "l2"));
                        klineItem.setType(JsonUtil.getInt(jsonObject, "l3"));
                        klineItem.setColor(JsonUtil.getString(jsonObject, "l4"));
                        kline.add(klineItem);
                    }
                }
                ri.lines = kline;
                KlineItem klineItem = new KlineItem();
                klineItem.setType(-1);
                klineItem.setText(ri.defaultLine);
                ri.lines.add(0, klineItem);

                if (!js.isNull("chartImgUrl")) {
                    ri.chartImgUrl = js.optString("chartImgUrl");
                }

                if (!js.isNull("chartImgList")) {
                    JSONArray jsb = js.getJSONArray("chartImgList");
                    ArrayList<ChatBgItem> colorList = new ArrayList<>();
                    for (int i = 0; i < jsb.length(); i++) {
                        JSONObject jsonObject = jsb.getJSONObject(i);
                        ChatBgItem bgItem = new ChatBgItem();
                        if (!jsonObject.isNull("img1")) {
                            bgItem.image1 = jsonObject.optString("img1");
                        }
                        if (!jsonObject.isNull("img2")) {
                            bgItem.image2 = jsonObject.optString("img2");
                        }
                        colorList.add(bgItem);
                    }
                    ri.chartImgList = colorList;
                }
                if (!js.isNull("showAudio")) {
                    ri.showAudio = js.optInt("showAudio");
                }
                if (!js.isNull("time")) {
                    ri.serverTime = js.optLong("time");
                }

                if (!js.isNull("g1")) {
                    ri.giftShield = js.optInt("g1");
                }
                if (!js.isNull("g2")) {
                    ri.giftOption = js.optInt("g2");
                }
                if (!js.isNull("g3")) {
                    ri.giftMode = js.optInt("g3");
                }
                if (!js.isNull("g4")) {
                    ri.giftIds = js.optString("g4");
                }

                if (!js.isNull("isUploadHonourUser")) {
                    ri.uploadHonourUser = js.optInt("isUploadHonourUser");
                }
                if (!js.isNull("QM")) {
                    ri.honorMoment = js.optInt("QM");
                }

                // A SpaceFigureBuilder is used when either "fs" or "fb" exists. Otherwise the
                // single dynamic and figure image fields are read, and a "showTYpe" of 2 sets
                // right-to-left display.
                if (!js.isNull("fs") || !js.isNull("fb")) {
                    SpaceFigureBuilder figureBuilder = new SpaceFigureBuilder();
                    JSONArray array1 = JsonUtil.getArray(js, "fs");
                    if (array1 != null) {
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object = (JSONObject) array1.opt(i);
                            figureBuilder.addForeground(JsonUtil.getString(object, "a1"),
                                    JsonUtil.getString(object, "a2"),
                                    JsonUtil.getString(object, "a3"));
                        }
                    }
                    JSONArray array2 = JsonUtil.getArray(js, "fb");
                    if (array2 != null) {
                        for (int i = 0; i < array2.length(); i++) {
                            JSONObject object = (JSONObject) array2.opt(i);
                            figureBuilder.addBackground(JsonUtil.getString(object, "a1"),
                                    JsonUtil.getString(object, "a4"),
                                    JsonUtil.getString(object, "a5"),
                                    JsonUtil.getInt(object, "a2"),
                                    JsonUtil.getInt(object, "a3"));
                        }
                    }
                    ri.setFigure(figureBuilder);
                } else {
                    if (!js.isNull("dynamicImgUrl"))
                        ri.setDynamicImgUrl(js.optString("dynamicImgUrl"));

                    if (!js.isNull("figureImgUrl"))
                        ri.setFigureImgUrl(js.optString("figureImgUrl"));

                    if (!js.isNull("dynamicImgType"))
                        ri.setDynamicImgType(js.optInt("dynamicImgType"));

                    if (!js.isNull("showTYpe")) {
                        ri.setRightToLeft(js.optInt("showTYpe") == 2);
                    }
                }
                if (!js.isNull("headDress")) {
                    ri.headDress = js.optString("headDress");
                }
                ri.headDressUrl = JsonUtil.getString(js, "headDressUrl");
                ri.headDressType = JsonUtil.getInt(js, "headDressType");

                if (!js.isNull("rl")) {
                    ri.connectUrl = JsonUtil.getString(js, "rl");
                }
                // When the reply has no "rl", two listed room ids get a fixed connection URL that
                // carries this device's id. Every other room keeps a null connectUrl.
                if (ri.roomId != null && ri.connectUrl == null &&
                        (ri.roomId.equals("19855") || ri.roomId.equals("64358"))) {
                    ri.connectUrl = "ws://203.0.113.10:9000/UserConnect?clientver=1.0.2&devid=" + DeviceInfo.getDeviceId() + "d&platform=2";
                }
                // Every freshly parsed detail starts as not connected.
                ri.connected = false;

                if (!js.isNull("maxSingClientTimeOut")) {
                    ri.maxSingClientTimeout = JsonUtil.getInt(js, "maxSingClientTimeOut");
                }
                ri.youtubeSingAlert = JsonUtil.getString(js, "youtubeSingAlert");
                ri.ytSing = (1 == JsonUtil.getInt(js, "ytSing"));

                ri.effectFileUrl = JsonUtil.getString(js, "effectFileUrl");
                ri.effectFileVersion = JsonUtil.getInt(js, "effectFileVersion");
                ri.detailLoaded = true;
                ri.liveRoom = 1 == JsonUtil.getInt(js, "isM");

                // rooms that always run as live rooms with host mic enabled
                String[] room = {"64358", "19855", "54661", "63541", "65621", "60519", "64074", "60367", "67415", "57764", "72080"};
                // A room listed here counts as a live room even when "isM" is not 1. Both loops
                // use the literal 11, the array's length, so adding an id means changing both
                // bounds.
                if (!ri.liveRoom && ri.roomId != null) {
                    for (int i = 0; i < 11; i++) {
                        if (room[i].equals(ri.roomId)) {
                            ri.liveRoom = true;
                            break;
                        }
                    }
                }

                // hostMic comes from the reply and is then forced true for the listed rooms. It is
                // only set when roomId is known.
                if (ri.roomId != null) {
                    ri.hostMic = (1 == JsonUtil.getInt(js, "hostMic"));
                    for (int i = 0; i < 11; i++) {
                        if (room[i].equals(ri.roomId)) {
                            ri.hostMic = true;
                            break;
                        }
                    }
                }

                ri.outMode = JsonUtil.getInt(js, "outM");

                ri.bangTitle = JsonUtil.getString(js, "bangTitle");

                ri.giftPackTitle = JsonUtil.getString(js, "giftPackTitle");
                // When the title is missing and UrlConfig reports the Chinese version, a fixed
                // built-in title is used; otherwise it stays null.
                if (ri.giftPackTitle == null && UrlConfig.isChineseVersion()) {
                    ri.giftPackTitle = "礼物大作战";
                }

                if (!js.isNull("tipDiamond"))
                    ri.tipDiamond = JsonUtil.getInt(js, "tipDiamond");
                if (!js.isNull("maxPayTripStr"))
                    ri.maxPayTripStr = JsonUtil.getString(js, "maxPayTripStr");

                if (!js.isNull("luckyStar"))
                    ri.luckyStar = JsonUtil.getString(js, "luckyStar");

                ri.fy = JsonUtil.getInt(js, "fy");
                if (!js.isNull("fy_m"))
                    ri.fyMessage = JsonUtil.getString(js, "fy_m");

                if (!js.isNull("showRule"))
                    ri.showRule = JsonUtil.getInt(js, "showRule") == 1;
                if (!js.isNull("ruleVersion"))
                    ri.ruleVersion = JsonUtil.getString(js, "ruleVersion");
                if (!js.isNull("community_rule_time"))
                    ri.communityRuleTime = JsonUtil.getInt(js, "community_rule_time");

                if (!js.isNull("mute_check")) {
                    JSONObject itemObject = js.getJSONObject("mute_check");
                    MuteCheck item = new MuteCheck();
                    item.setStartTime(JsonUtil.getLong(itemObject, "a"));
                    item.setEndTime(JsonUtil.getLong(itemObject, "b"));
                    ri.muteCheck = item;
                }

                ri.level = JsonUtil.getInt(js, "lv");
                if (!js.isNull("showActivityVersion"))
                    ri.showActivityVersion = js.optString("showActivityVersion");

                if (!js.isNull("userGender"))
                    ri.setUserGender(JsonUtil.getInt(js, "userGender"));
                if (!js.isNull("userLevel"))
                    ri.userLevel = JsonUtil.getInt(js, "userLevel");

                if (!js.isNull("KStartBufTime"))
                    ri.kStartBufTime = JsonUtil.getNumber(js, "KStartBufTime");

                if (!js.isNull("addSongOutTime"))
                    ri.addSongOutTime = JsonUtil.getNumber(js, "addSongOutTime");

                if (!js.isNull("fwl"))
                    ri.fwl = JsonUtil.getInt(js, "fwl") == 1;
                if (!js.isNull("fws"))
                    ri.fws = JsonUtil.getInt(js, "fws") == 1;
                if (!js.isNull("fwr"))
                    ri.fwr = JsonUtil.getInt(js, "fwr") == 1;

                // A count below 1 falls back to 4; for example, an absent or 0 "score_user_count"
                // gives the scoreboard 4 users.
                int count = JsonUtil.getInt(js, "score_user_count");
                if (count < 1) count = 4;
                if (!js.isNull("score_board_history"))
                    ScoreboardManager.Companion.getInstance().setHistory(js.optString("score_board_history"));

                ScoreboardManager.Companion scoreboard = ScoreboardManager.Companion;
                scoreboard.getInstance().setUserCount(count);
                JSONObject scoreboardJson = js.optJSONObject("score_board");

                String id = ri.ownerId;
                // The scoreboard is told whether the signed-in user owns the room, by comparing
                // ownerId with the session id. A null owner counts as not mine. The update runs
                // even when "score_board" is absent, with a null object.
                boolean isMine = id != null ? id.equals(UserSession.getInstance().getUserId()) : false;
                scoreboard.getInstance().update(scoreboardJson, isMine);

                if (!js.isNull("room_animation")) {
                    JSONObject animSwitch = js.getJSONObject("room_animation");
                    Logger.debug("animSwitch--->>> room_animation:" + animSwitch);
                    ri.roomGiftAnim = animSwitch.optInt("room_gift");
                    ri.roomCarAnim = animSwitch.optInt("room_car");
                }

                if (!js.isNull("heartbeatTime")) {
                    ri.heartbeatTime = JsonUtil.getNumber(js, "heartbeatTime");
                    Logger.debug("liveInfo.heartbeatTime:" + ri.heartbeatTime);
                }

                if (!js.isNull("uInfoCacheDur"))
                    Prefs.setUserInfoCacheDuration(JsonUtil.getInt(js, "uInfoCacheDur"));

                if (!js.isNull("isLeadSinger")) {
                    ri.leadSinger = JsonUtil.getInt(js, "isLeadSinger") == 1;
                }

                if (js.has("roomAdminPromotionAuth")) {
                    Logger.debug("roomAdminPromotionAuth   " + js.get("roomAdminPromotionAuth"));
                    // Admin promotion is allowed when the "roomAdminPromotionAuth" value, as text,
                    // contains "2".
                    ri.adminPromotionAuth = AppUtilsKt.containsValue(AppUtilsKt.getStringValue(js, "roomAdminPromotionAuth"), "2");
                }
                return ri;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ri;
        }

        return null;
    }

    /**
     * aId: 是要cancel的房间id, 多个id以逗号分割
     *
     * @return
     * @throws NetworkException
     */
    public String cancelCollectRooms(String aId, String rIds) throws NetworkException {
        // Removes rooms from the user's collection through an encrypted POST. It returns what
        // parseCancelCollect gives: "0" on success, the server's message or null. Any failure
        // after the network check is swallowed and gives null.
        String msg = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "userId=" + aId + "&roomIds=" + rIds;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.CANCLE_COLLECT_KROOMS);
            String result = client.post(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8)));
            msg = parseCancelCollect(result);

        } catch (Exception ex) {

        }
        return msg;
    }

    /**
     * Reads status "o" and message "error" from a set-car-in-use reply. A null or blank reply
     * gives null.
     */
    public PagingInfo parseSetCarUsingResult(String result) {
        PagingInfo pager = null;

        if (result != null && result.trim().length() > 0) {
            try {
                pager = new PagingInfo();
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o")) {
                    pager.setStatus(JsonUtil.getInt(js, "o"));
                }

                if (!js.isNull("error")) {
                    pager.setMessage(JsonUtil.getString(js, "error"));
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return pager;
        }
        return null;
    }

    /**
     * Asks whether the signed-in user may delete or switch a queued song, with no network
     * precheck. The answer is an android.os.Message: what 0 allows the action, and what -1 denies
     * it with the reason text in obj.
     */
    public Message checkDeleteSongPermission(String roomId, long songId, long osrId, int delType) {
        if (client == null)
            client = new HttpClientUtil();
        Message msg = new Message();
        msg.what = -1;
        String url = UrlConfig.getUrl(ApiEndpoint.CHECK_USER_REL_SONG);
        String param = "userId=" + UserSession.getInstance().getUserId() + "&songId=" + songId + "&roomId=" + roomId + "&songUserId=" + osrId + "&opType=" + delType;
        try {
            byte[] result = client.postForBytes(url, AppUtils.encryptBytes(param));
            if (result != null) {
                // The reply is decrypted only when KCryptor flags it; otherwise the bytes are read
                // as plain UTF-8.
                if (KCryptor.isEncrypted(result)) {
                    result = KCryptor.decrypt(result);
                }
                String rst = new String(result, StandardCharsets.UTF_8);
                Logger.getInstance().info("检查是否可以删歌:  " + rst);
                JSONObject json = new JSONObject(rst);
                int flag = JsonUtil.getInt(json, "a");
                if (flag == 1)
                    msg.what = 0;
                else {
                    msg.obj = JsonUtil.getString(json, "m");
                }
            }
        } catch (Exception e) {
            msg.obj = "服务器异常!";
            e.printStackTrace();
        } finally {
            // Any denial without text, including a null reply, gets a fixed message. delType 1
            // selects the switch-mic wording and every other type the delete-queue wording.
            if (msg.what != 0) {
                if (msg.obj == null || msg.obj.toString().length() == 0) {
                    if (delType == 1) {
                        msg.obj = "您没有权限切麦!";
                    } else {
                        msg.obj = "您没有权限删除排麦!";
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Reads only the status "o" of a set-collection reply. A null or blank reply gives null.
     */
    public PagingInfo parseSetCollectionResult(String result) {
        PagingInfo pager = null;

        if (result != null && result.trim().length() > 0) {
            try {
                pager = new PagingInfo();
                JSONObject js = new JSONObject(result);

                if (!js.isNull("o")) {
                    pager.setStatus(JsonUtil.getInt(js, "o"));
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return pager;
        }
        return null;
    }

    /**
     * Asks whether the signed-in user may kick kickedUserId from the room. It returns a Message in
     * the same form as checkDeleteSongPermission: what 0 allows, and what -1 denies with a reason
     * that the finally block makes non-empty.
     */
    public Message checkKickPermission(String roomId, long kickedUserId) {
        if (client == null)
            client = new HttpClientUtil();
        Message msg = new Message();
        msg.what = -1;
        String url = UrlConfig.getUrl(ApiEndpoint.CHECK_USER_REL_USER);
        String param = "kickUserId=" + UserSession.getInstance().getUserId() + "&kickedUserId=" + kickedUserId + "&roomId=" + roomId;
        try {
            byte[] result = client.postForBytes(url, AppUtils.encryptBytes(param));
            if (result != null) {
                if (KCryptor.isEncrypted(result)) {
                    result = KCryptor.decrypt(result);
                }
                String rst = new String(result, StandardCharsets.UTF_8);
                Logger.getInstance().info("检查是否可以踢人:  " + rst);
                JSONObject json = new JSONObject(rst);
                int flag = JsonUtil.getInt(json, "a");
                if (flag == 1)
                    msg.what = 0;
                else
                    msg.obj = JsonUtil.getString(json, "m");
            }
        } catch (Exception e) {
            msg.obj = "服务器异常!";
            e.printStackTrace();
        } finally {
            if (msg.what != 0) {
                if (msg.obj == null || msg.obj.toString().length() == 0) {
                    msg.obj = "您没有权限进行该操作!";
                }
            }
        }
        return msg;
    }

    /**
     * Asks whether lmUserId may join the mic for the given song. The method also shows any refusal
     * in the UI. A flag of 1 returns true. A flag of 2 shows a toast, and any other flag shows a
     * ConfirmDialog, with the server's message or a fixed default. If the reply is null or not
     * encrypted, nothing is shown and the method returns false.
     */
    public boolean checkLinkMicPermission(int roomId, int lmUserId, int songFateId, String songId, int source) {
        String defaultMsg = "您暂时无法申请连麦!";
        if (client == null)
            client = new HttpClientUtil();
        String msg = null;
        String url = UrlConfig.getUrl(ApiEndpoint.CHECK_USER_REL_LM);
        String param = "roomId=" + roomId + "&userId=" + lmUserId + "&iid=" + songFateId + "&songId=" + songId + "&songType=" + source;
        try {
            byte[] result = client.postForBytes(url, AppUtils.encryptBytes(param));
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result);
                String rst = new String(result, Charset.defaultCharset());
                Logger.getInstance().info("检查是否可以连麦:  " + rst);
                JSONObject json = new JSONObject(rst);
                int flag = JsonUtil.getInt(json, "a");
                if (flag == 1)
                    return true;
                msg = JsonUtil.getString(json, "m");
                if (msg == null || msg.length() == 0) {
                    msg = "您暂时无法申请连麦!";
                }
                if (flag == 2) {
                    MessageHelper.showShortToast(msg);
                } else {
                    ConfirmDialog.show(msg);
                }
            }
        } catch (Exception e) {
            // An exception shows a dialog with the text read so far, or the default text when none
            // was read yet.
            ConfirmDialog.show(msg != null && msg.length() != 0 ? msg : defaultMsg);
        }
        return false;
    }

    public void cancelRequests() {
        // The field is copied to a local first, so a concurrent assignment of null between the
        // check and the call cannot throw.
        HttpClientUtil httpClient = client;
        if (httpClient != null) {
            httpClient.cancel();
        }
    }

    /**
     * Closes a KTV scoreboard task for the signed-in user. It returns the decrypted reply text in
     * the default charset, or null on any failure after the network check.
     */
    public String closeKtvScoreboard(String roomId, int taskId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String data = AppUtilsKt.concatToString("user_id=", UserSession.getInstance().getUserId(), "&room_id=", roomId, "&task_id=", taskId);
        Logger.log("scoreboard", "closeKtvScoreboard:", data);
        try {
            Charset charset = Charset.defaultCharset();
            byte[] d = data.getBytes(charset);
            byte[] r = client.postForBytes(UrlConfig.getUrl(ApiEndpoint.CLOSE_KTV_SCOREBOARD), KCryptor.encrypt(d));
            byte[] res = r != null && KCryptor.isEncrypted(r) ? KCryptor.decrypt(r) : r;
            return new String(res, charset);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reports a room by GET with all fields in the query. It returns true only when "o" is not "1"
     * and "a" exists and is not "1"; otherwise it returns false. The network check comes before
     * the null check, so a null info still throws NetworkException when offline. Any failure
     * during the request is rethrown as NetworkException.
     */
    public boolean reportRoom(ReportInfo info) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (info == null)
            return false;

        if (client == null)
            client = new HttpClientUtil();

        try {
            StringBuilder sb = new StringBuilder();
            String strUrl = UrlConfig.getUrl(ApiEndpoint.REPORT_ROOM);
            sb.append(strUrl).append("?user_id=").append(info.getUserId())
                    .append("&room_id=").append(info.getRoomId())
                    .append("&content=").append(URLEncoder.encode(info.getContent()))
                    .append("&type=").append(info.getType())
                    .append("&family_id=").append(info.getFamilyId());
            String str = client.get(sb.toString());
            if (str != null && str.trim().length() != 0) {
                JSONObject js = new JSONObject(str);
                if (!js.isNull("o") && "1".equals(js.get("o"))) {
                    return false;
                }
                if (!js.isNull("a")) {
                    return !"1".equals(js.get("a"));
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetworkException();
        }
    }

    /**
     * Extends a room with an encrypted POST and parses the reply with parseRoomBrief, the same
     * parser upgradeRoom uses.
     */
    public RoomInfo continueRoom(String userId, String roomId, String bId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String param = "uId=" + userId + "&roomId=" + roomId + "&bId=" + bId;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.CONTINUE_ROOM);
            return parseRoomBrief(client.post(urlStr, KCryptor.encrypt(param.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Records a room visit in a fire-and-forget way: blank ids, no network and every error are all
     * ignored without a result.
     */
    public void saveRoomEnterHistory(String aId, String roomId) {
        if (aId != null && aId.trim().length() != 0 && roomId != null && roomId.trim().length() != 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                return;
            }
            if (client == null)
                client = new HttpClientUtil();
            String reqData = "userId=" + aId + "&roomId=" + roomId;
            try {
                client.post(UrlConfig.getUrl(ApiEndpoint.SAVE_ROOM_ENTER_HISTORY), reqData.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Creates a room through an encrypted POST. Only the NetworkException from the check keeps its
     * type. Anything thrown later is rewrapped as a plain Exception that carries only the message,
     * so callers cannot tell network failures from parse failures.
     */
    public RoomInfo createRoom(String aId, String rId, String coins, String param) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String diaParam = "uId=" + aId + "&bId=" + rId + "&diamond=" + coins + "&costType=" + param;
        try {
            String strUrl = UrlConfig.getUrl(ApiEndpoint.CREATE_ROOM);
            return parseCreatedRoom(client.post(strUrl, KCryptor.encrypt(diaParam.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Fetches the user's level data and caches it only when "o" is 0. pLevelVersion is added to
     * the JSON before saving, so readers of userLevelInfoKey can tell which version the cache came
     * from. Every failure is printed and swallowed.
     */
    public void fetchUserLevelInfo(final int pLevelVersion) {

        try {
            if (!HttpClientUtil.isNetworkAvailable()) return;
            if (client == null) client = new HttpClientUtil();

            String url = UrlConfig.getUrl(ApiEndpoint.GET_USER_LEVEL_INFO)
                    + "?user_id=" + UserSession.getInstance().getUserId()
                    + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&platform=" + DeviceInfo.getPlatformCode();
            Logger.getInstance().info("url:" + url);
            String res = client.get(url);

            if (res != null && res.trim().length() > 0) {
                JSONObject js = new JSONObject(res);
                if (!js.isNull("o") && JsonUtil.getInt(js, "o") == 0) {
                    js.put("pLevelVersion", pLevelVersion);
                    String result = js.toString();
                    DataCache.instance.save(StorageUtil.INSTANCE.userLevelInfoKey(), result);
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 删除进房间的历史
     *
     * @param aId
     * @return
     * @throws NetworkException
     */
    public ApiResult deleteRoomEnterHistory(String aId) throws NetworkException {
        // Clears the user's entry history with a plain UTF-8 POST. A blank id gives null without
        // touching the network. A swallowed transport error leaves result null, and
        // parseDeleteHistory turns that into null.
        String result = null;
        if (aId != null && aId.trim().length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (client == null)
                client = new HttpClientUtil();
            String reqData = "userId=" + aId;
            try {
                String urlStr = UrlConfig.getUrl(ApiEndpoint.DEL_ROOM_ENTER_HISTORY);
                result = client.post(urlStr, reqData.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ex) {

            }
            return parseDeleteHistory(result);
        }
        return null;
    }

    /**
     * Searches car owners with an encrypted form. A null key is appended as the text "null". pos
     * is sent as given, and parseCarSearch copies the reply's next position onto the last user.
     * Any failure after the network check becomes DataException.
     */
    public ArrayList<UserInfo> searchCar(String key, int type, int pos) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();

        try {
            String reqData = "key=" + (key != null ? URLEncoder.encode(key, String.valueOf(StandardCharsets.UTF_8)) : key)
                    + "&type=" + type + "&pos=" + pos;
            String strUrl = UrlConfig.getUrl(ApiEndpoint.SEARCH_CAR);
            String result = client.post(strUrl, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8)));
            return parseCarSearch(result);
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Downloads each image that is not yet in DataCache. Each bitmap is scaled to 70% in both
     * directions and saved at the cache path for its URL. A failure on one URL is printed and the
     * loop goes on to the next one. There is no network precheck.
     */
    public void downloadImages(ArrayList<String> urls) {
        if (urls != null && urls.size() > 0) {
            if (client == null)
                client = new HttpClientUtil();
            for (int i = 0; i < urls.size(); i++) {
                DataCache cache = DataCache.instance;
                String path = cache.getImagePath(urls.get(i));
                if (!cache.exists(path)) {
                    try {
                        Bitmap bitmap = client.getBitmap(urls.get(i));
                        if (bitmap != null) {
                            BitmapLoader.saveBitmap(path, BitmapLoader.scaleBitmap(bitmap, 0.7F, 0.7F));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets which car the user drives with a plain UTF-8 POST. Failures after the network check are
     * swallowed and give null.
     */
    public PagingInfo setCarUsing(String aId, String carId, String userCarId, int isUsingCar, int page, int page_size) throws NetworkException {
        PagingInfo pager = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "userId=" + aId
                + "&carId=" + carId
                + "&userCarId=" + userCarId
                + "&isUsing=" + isUsingCar
                + "&platform=" + DeviceInfo.getPlatformCode()
                + "&page=" + page
                + "&pageSize=" + page_size;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.SET_CAR_USING);
            String result = client.post(urlStr, reqData.getBytes(StandardCharsets.UTF_8));
            pager = parseSetCarUsingResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pager;
    }

    /**
     * Checks whether the user may enter the room, by GET. A blank reply gives null. Any failure
     * during the request or parse becomes DataException. When the check passes,
     * parseEnterRoomResult may also cache the room.
     */
    public CheckResult enterRoom(String userId, String roomId) throws NetworkException, DataException {
        CheckResult checkResult = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.ENTER_ROOM);
        urlStr += "?user_id=" + userId + "&room_id=" + roomId;
        try {
            String result = client.get(urlStr);
            if (result != null && result.trim().length() > 0) {
                checkResult = parseEnterRoomResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();

            throw new DataException();
        }
        return checkResult;
    }

    /**
     * Adds or changes a room in the user's collection with an encrypted POST; type is sent as
     * given. Failures give null.
     */
    public PagingInfo setCollectionRoom(String aId, String roomId, int type) throws NetworkException {
        PagingInfo pager = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "userId=" + aId + "&roomId=" + roomId + "&type=" + type;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.SET_COLLECTION_ROOM);
            String result = client.post(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8)));
            pager = parseSetCollectionResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pager;
    }

    /**
     * Loads auction actors. A blank id returns null before any network check, and failures after
     * the check become DataException.
     */
    public ArrayList<AuctionItem> getActorList(String aId) throws NetworkException, DataException {
        if (aId != null && aId.trim().length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (client == null)
                client = new HttpClientUtil();
            try {
                String urlStr = UrlConfig.getUrl(ApiEndpoint.ACTOR_LIST);
                return parseActorList(client.post(urlStr,
                        KCryptor.encrypt(("userId=" + aId).getBytes(StandardCharsets.UTF_8))));
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataException();
            }
        }
        return null;
    }

    /**
     * Turns the room's gift or car animation on or off: isGift picks which field is sent. On an
     * "o" of 0, LiveManager is updated and the method returns true. A null reply, a bad reply or
     * an error returns false after logging.
     */
    public boolean setRoomAnimationSwitch(boolean isGift, int isOnOff) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String data = AppUtilsKt.concatToString("user_id=", UserSession.getInstance().getUserId());
        if (isGift) {
            data = AppUtilsKt.concatToString(data, "&room_gift=", isOnOff);
        } else {
            data = AppUtilsKt.concatToString(data, "&room_car=", isOnOff);
        }
        Logger.debug("animSwitch--->>> params:" + data);
        try {
            String url = UrlConfig.getUrl(ApiEndpoint.SET_KROOM_ANIMATION_SWITCH);
            Charset charset = Charset.defaultCharset();
            byte[] d = data.getBytes(charset);
            byte[] r = client.postForBytes(url, KCryptor.encrypt(d));
            byte[] plain = r != null && KCryptor.isEncrypted(r) ? KCryptor.decrypt(r) : r;
            String res = new String(plain, charset);
            Logger.debug("animSwitch--->>> res:" + res);
            JSONObject js = new JSONObject(res);
            if (!js.isNull("o") && js.getInt("o") == 0) {
                LiveManager.getInstance().updateGiftVisible(isGift, isOnOff);
                return true;
            }
        } catch (Exception ex) {
            Logger.log("adPoint", "loadKtvRoomAd err:" + ex.getMessage());
        }
        return false;
    }

    /**
     * Loads the car market by GET and returns parseCarMarketList's mixed list, whose element types
     * callers must check. Failures become DataException.
     */
    public ArrayList<Object> getCarMarketList(String carUserId, String userId, int page, int page_size) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_CAR_MARKET_LIST)
                + "?carUserId=" + carUserId
                + "&userId=" + userId
                + "&platform=" + DeviceInfo.getPlatformCode()
                + "&page=" + page
                + "&pageSize=" + page_size;
        try {
            return parseCarMarketList(client.get(urlStr));
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Upgrades a room. The third argument is sent as bId, the target room choice, and the reply is
     * read by parseRoomBrief.
     */
    public RoomInfo upgradeRoom(String aId, String rId, String coins) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null)
            client = new HttpClientUtil();

        String diaParam = "uId=" + aId + "&roomId=" + rId + "&bId=" + coins;
        try {
            String strUrl = UrlConfig.getUrl(ApiEndpoint.UP_GRADE_ROOM);
            return parseRoomBrief(client.post(strUrl, KCryptor.encrypt(diaParam.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Loads the user's collected rooms with an encrypted POST. Failures after the network check
     * are swallowed and give null.
     */
    public PagedResult getCollectionRoomList(String aId, int page) throws NetworkException {
        PagedResult results = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "userId=" + aId + "&page=" + page;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_COLECTION_ROOM_LIST);
            String result = client.post(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8)));
            results = parseCollectionRooms(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Loads continue choices for a room; the reply has the same form as the upgrade list and is
     * parsed by parseUpgradeRoom.
     */
    public RoomInfo getContinueRoomList(String aId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String reqData = "roomId=" + aId;
        try {
            String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_CONTINUE_ROOM_LIST);
            return parseUpgradeRoom(client.post(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Sends a scoreboard update for a target user. type is the ordinal of ScoreboardManager's
     * current type, so reordering that enum changes the code sent. The method returns the
     * decrypted reply text, or null on failure.
     */
    public String updateKtvScoreboard(String roomId, int taskId, String targetUserId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String data = "user_id=" + UserSession.getInstance().getUserId()
                + "&room_id=" + roomId
                + "&task_id=" + taskId
                + "&target_user_id=" + targetUserId
                + "&type=" + ScoreboardManager.Companion.getInstance().getType().ordinal();
        try {
            Logger.log("scoreboard", "updateKtvScoreboard:", data);
            Charset charset = Charset.defaultCharset();
            byte[] d = KCryptor.encrypt(data.getBytes(charset));
            Logger.log("scoreboard", "updateKtvScoreboard: dataLen=", d.length);
            byte[] r = client.postForBytes(UrlConfig.getUrl(ApiEndpoint.UPDATE_KTV_SCOREBOARD), d);
            byte[] res = r != null && KCryptor.isEncrypted(r) ? KCryptor.decrypt(r) : r;
            return new String(res, charset);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads the room's friend list for the login id, not the user id. A blank room id returns null
     * without a network check, and swallowed errors also give null.
     */
    public FriendListResult getLiveKRoomFriends(String roomId, int page) throws NetworkException {
        FriendListResult listResult = null;
        if (roomId != null && roomId.trim().length() != 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            String reqData = "roomId=" + roomId + "&page=" + page + "&userId=" + UserSession.getInstance().getLoginId();
            if (client == null)
                client = new HttpClientUtil();
            try {
                String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_LIVE_K_ROOM_FRIEND);
                listResult = parseLiveKRoomFriends(client.post(urlStr, AppUtils.encryptBytes(reqData)));
            } catch (Exception e) {
            }
            return listResult;
        }
        return null;
    }

    /**
     * Updates the link between a user and a live host. Both ids are sent as ints inside
     * AppUtils.buildSendPayload, together with type. Blank ids give null without a network check.
     * A blank reply gives null, and failures become DataException.
     */
    public String updateLiverLink(String userId, String liverId, int type) throws NetworkException, DataException {
        if (userId != null && userId.trim().length() > 0 && liverId != null && liverId.trim().length() > 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if (client == null)
                client = new HttpClientUtil();
            ArrayList<Object> values = new ArrayList<>();
            values.add(Integer.valueOf(AppUtils.parseIntOrZero(userId)));
            values.add(Integer.valueOf(AppUtils.parseIntOrZero(liverId)));
            values.add(Integer.valueOf(type));
            try {
                String result = client.post(UrlConfig.getUrl(ApiEndpoint.UPDATE_LIVER_LINK), AppUtils.buildSendPayload(values));
                return result != null && result.trim().length() > 0 ? parseLinkResult(result) : null;
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataException();
            }
        }
        return null;
    }

    /**
     * Returns the family room's remaining promotion time from "time". It sends no network
     * precheck, encodes the body in the default charset, and returns 0 for a null reply or any
     * error.
     */
    public int getRoomExtendTime(String familyId) {
        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_ROOM_EXTEND_TIME);
        String reqData = "familyId=" + familyId;
        try {
            String result = client.post(urlStr, reqData.getBytes());
            Logger.getInstance().info("推广剩余时间:  " + result);
            if (result != null) {
                return JsonUtil.getInt(new JSONObject(result), "time");
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The room settings screen edits an app.gift2.RoomInfo: its name, intro (description), welcome
     * text, picked cover and password switch are sent as updateRoomInfo sends a
     * LiveRoomInfo; keepAlive, which RoomInfo does not carry, stays off.
     */
    public boolean updateRoomInfo(app.gift2.RoomInfo room) throws NetworkException {
        // publicRoom is the inverse of passwordEnabled, so a room with its password switch on is
        // sent as not public.
        LiveRoomInfo ri = new LiveRoomInfo();
        ri.roomId = room.roomId;
        ri.roomName = room.roomName;
        ri.roomDesc = room.intro;
        ri.welcomeText = room.welcome;
        ri.coverPath = room.pickedHeadPath;
        ri.publicRoom = !room.passwordEnabled;
        return updateRoomInfo(ri);
    }

    /**
     * Sends the room settings as one binary upload. The byte order is: user id, room id, name
     * length and name, description length and description, public flag, welcome length and
     * welcome, cover length and cover, keep-alive flag. Success means the reply's "a" is the
     * string "0". Every exception, including a user id that is not numeric, is rethrown as
     * NetworkException.
     */
    public boolean updateRoomInfo(LiveRoomInfo ri) throws NetworkException {
        if (ri == null) return false;

        if (!HttpClientUtil.isNetworkAvailable()) throw new NetworkException();
        if (client == null) client = new HttpClientUtil();

        try {
            byte[] userIdBytes = ByteUtil.intToBytes(Integer.parseInt(UserSession.getInstance().getUserId()), false);
            String roomId = ri.roomId;
            byte[] coverBytes = null;
            byte[] roomIdBytes;
            if (roomId != null) {
                // A null roomId leaves out the id bytes entirely; a non-numeric one throws and
                // becomes NetworkException.
                roomIdBytes = ByteUtil.intToBytes(Integer.parseInt(roomId), false);
            } else {
                roomIdBytes = null;
            }

            String name = ri.roomName;
            byte[] nameBytes;
            byte[] nameLen;
            // A null name or description drops both its length and its bytes from the payload. The
            // welcome and cover fields below always write a length, using 0 when empty.
            if (name != null) {
                nameBytes = name.getBytes(StandardCharsets.UTF_8);
                nameLen = ByteUtil.intToBytes(nameBytes.length, false);
            } else {
                nameBytes = null;
                nameLen = null;
            }

            String desc = ri.roomDesc;
            byte[] descBytes;
            byte[] descLen;
            if (desc != null) {
                descBytes = desc.getBytes(StandardCharsets.UTF_8);
                descLen = ByteUtil.intToBytes(descBytes.length, false);
            } else {
                descBytes = null;
                descLen = null;
            }

            byte[] publicFlag = ByteUtil.intToBytes(ri.publicRoom ? 1 : 0, false);

            String welcome = ri.welcomeText;
            byte[] welcomeBytes;
            byte[] welcomeLen;
            // A null or empty welcome sends length 0 and no bytes; for example, "hi" sends length
            // 2 followed by its two UTF-8 bytes.
            if (welcome != null && welcome.length() > 0) {
                welcomeBytes = ri.welcomeText.getBytes(StandardCharsets.UTF_8);
                welcomeLen = ByteUtil.intToBytes(welcomeBytes.length, false);
            } else {
                welcomeLen = ByteUtil.intToBytes(0, false);
                welcomeBytes = null;
            }

            String coverPath = ri.coverPath;
            byte[] coverLen;
            if (coverPath != null) {
                // The cover file is read from DataCache in full, and its byte count becomes the
                // length field.
                coverBytes = DataCache.instance.readBytes(coverPath);
                coverLen = ByteUtil.intToBytes(coverBytes.length, false);
            } else {
                coverLen = ByteUtil.intToBytes(0, false);
            }
            byte[] keepAliveFlag = ByteUtil.intToBytes(ri.keepAlive ? 1 : 0, false);

            // This sizing pass must list the same fields in the same order as the write pass
            // below; a mismatch gives a buffer of the wrong size and an exception from
            // System.arraycopy.
            int len = addLength(userIdBytes, 0);
            len = addLength(roomIdBytes, len);
            len = addLength(nameLen, len);
            len = addLength(nameBytes, len);
            len = addLength(descLen, len);
            len = addLength(descBytes, len);
            len = addLength(publicFlag, len);
            len = addLength(welcomeLen, len);
            len = addLength(welcomeBytes, len);
            len = addLength(coverLen, len);
            len = addLength(coverBytes, len);
            len = addLength(keepAliveFlag, len);

            byte[] data = new byte[len];
            int idx = 0;
            idx = appendBytes(userIdBytes, data, idx);
            idx = appendBytes(roomIdBytes, data, idx);
            idx = appendBytes(nameLen, data, idx);
            idx = appendBytes(nameBytes, data, idx);
            idx = appendBytes(descLen, data, idx);
            idx = appendBytes(descBytes, data, idx);
            idx = appendBytes(publicFlag, data, idx);
            idx = appendBytes(welcomeLen, data, idx);
            idx = appendBytes(welcomeBytes, data, idx);
            idx = appendBytes(coverLen, data, idx);
            idx = appendBytes(coverBytes, data, idx);
            appendBytes(keepAliveFlag, data, idx);

            // client.upload sends the assembled bytes without KCryptor; a null reply counts as
            // failure.
            String result = client.upload(UrlConfig.getUrl(ApiEndpoint.UPDATE_ROOM_INFO), data);
            if (result != null) {
                JSONObject js = new JSONObject(result);
                if (!js.isNull("a") && "0".equals(js.get("a"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();

            throw new NetworkException();
        }
    }

    /**
     * Changes the scoreboard type for a room task; unlike the other scoreboard calls, it sends no
     * user id. Returns the decrypted reply text or null.
     */
    public String updateRoomScoreboardType(String roomId, int taskId, int type) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String data = AppUtilsKt.concatToString("room_id=", roomId, "&task_id=", taskId, "&type=", type);
        Logger.log("scoreboard", "updateRoomScoreboardType:", data);
        try {
            Charset charset = Charset.defaultCharset();
            byte[] d = data.getBytes(charset);
            byte[] r = client.postForBytes(UrlConfig.getUrl(ApiEndpoint.UPDATE_KTV_SCOREBOARD_TYPE), KCryptor.encrypt(d));
            byte[] res = r != null && KCryptor.isEncrypted(r) ? KCryptor.decrypt(r) : r;
            return new String(res, charset);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads another user's card as seen by the signed-in user in this room. The reply does not
     * carry the user id, so it is set here from the argument. Any failure after the network check
     * becomes DataException.
     */
    public UserInfo getRoomMemberInfo(String userId, String roomId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        Logger.debug("获取用户资料:" + userId);
        try {
            String strUrl = UrlConfig.getUrl(ApiEndpoint.GET_ROOM_MEMBER_INFO)
                    + "?cur_user_id=" + UserSession.getInstance().getUserId()
                    + "&user_id=" + userId
                    + "&room_id=" + roomId;
            UserInfo u = parseRoomMemberInfo(client.get(strUrl));
            if (u != null) {
                u.setUserId(userId);
            }
            return u;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    public UserInfo getUserCarInfo(String aId, String userCarId) throws NetworkException {
        UserInfo u = null;
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();

        try {
            String result;
            // A blank userCarId asks for the user's current car by uId; otherwise it asks for that
            // car record by ucId. Either way parseUserCarInfo keeps the id that was passed.
            if (userCarId == null || userCarId.trim().length() <= 0) {
                result = client.post(UrlConfig.getUrl(ApiEndpoint.USER_CAR_INFO), KCryptor.encrypt(("uId=" + aId).getBytes(StandardCharsets.UTF_8)));
            } else {
                result = client.post(UrlConfig.getUrl(ApiEndpoint.USER_CAR_INFO), KCryptor.encrypt(("ucId=" + userCarId).getBytes(StandardCharsets.UTF_8)));
            }
            u = parseUserCarInfo(result, userCarId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Loads recommended rooms with an encrypted POST. The reply is decrypted only when KCryptor
     * flags it and is read as UTF-8. Only page 1 with rooms is saved under "/room/room_recomm".
     * Any failure, including a null reply, becomes DataException.
     */
    public ArrayList<RoomInfo> getRecommRoomList(int page, int page_size) throws DataException, NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();
        String urlStr = UrlConfig.getUrl(ApiEndpoint.GET_RECOMM_ROOM_LIST);
        String reqData = "page=" + page + "&page_size=" + page_size + "&c_user_id=" + UserSession.getInstance().getLoginId();
        try {
            byte[] rst = client.postForBytes(urlStr, KCryptor.encrypt(reqData.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = KCryptor.isEncrypted(rst) ? KCryptor.decrypt(rst) : rst;
            String result = new String(plain, StandardCharsets.UTF_8);
            ArrayList<RoomInfo> lst = parseRecommRooms(result);
            if (page == 1 && lst != null && lst.size() > 0) {
                DataCache.instance.save("/room/room_recomm", result);
            }
            return lst;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Fetches the raw room detail by GET and returns the bytes decrypted when KCryptor flags them,
     * leaving text decoding and parsing to the caller. Unlike most methods here, exceptions are
     * not wrapped.
     */
    public byte[] getRoomInfo(String aId, String rId, int inType) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (client == null)
            client = new HttpClientUtil();

        StringBuilder sb = new StringBuilder();
        sb.append("?user_id=").append(aId)
                .append("&room_id=").append(rId)
                .append("&version=").append(DeviceInfo.getVersionName())
                .append("&platform=").append(DeviceInfo.getPlatformCode())
                .append("&inType=").append(inType);
        String strUrl = UrlConfig.getUrl(ApiEndpoint.GET_ROOM_INFO);
        byte[] ret = client.getBytes(strUrl + sb.toString());
        return KCryptor.isEncrypted(ret) ? KCryptor.decrypt(ret) : ret;
    }

    /**
     * Adds src's length to len and returns it; a null src adds nothing. This is the sizing twin of
     * appendBytes.
     */
    private int addLength(byte[] src, int len) {
        if (src != null) {
            len += src.length;
        }
        return len;
    }

    /**
     * Reads the cached text stored under the given key and parses it as a room-type list, so the
     * key must point at data saved in that form, as getRoomTypeList does.
     */
    public ArrayList<RoomInfo> parseCachedRoomList(String data) {
        String sys = DataCache.instance.read(data);
        return parseRoomTypeList(sys);
    }
}
