/*
 * Wraps the app's HTTP calls for the user profile, gifts and honours, wallet exchanges, tasks,
 * mailbox, star-song voting and record lists. Most request methods follow the same path: they
 * check connectivity, create the shared HttpClientUtil if it is null, build a query string or a
 * binary or encrypted body, and hand the reply text to a private parser. That parser turns compact
 * single-letter JSON keys into model objects. Parsers generally return null for an empty reply or
 * a failure code, and most swallow JSONException and return what was filled so far. Several
 * parsers also change process-wide state: the gift-pack, sound and sync managers, MessageManager
 * welfare values, the event bus, preferences, and the DataCache files that getWebUrl and
 * getMsgCount read back.
 */
package app.api;

import app.bgmusic.GiftEffectManager;
import app.bgmusic.GiftPackRegistry;
import app.bgmusic.GiftSoundManager;
import app.chorus.download.UserSession;
import app.gift2.AnchorInfo;
import app.gift2.EnjoyInfo;
import app.gift2.GiftCountInfo;
import app.gift2.RoomInfo;
import app.live.LiveManager;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.notify.MessageManager;
import java.nio.charset.StandardCharsets;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;
import app.util.TextLayout;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import config.KtvNoteStatus;
import config.MeInfo;
import config.PlayerConfig;
import config.RelationUserItem;

import app.parser.CommentParser;

import model.ApiResult;
import bean.FootMarkResult;
import bean.OrderItem;
import order.PayOrder;
import bean.UserStarSongResult;

import exception.DataException;
import exception.NetworkException;

import sync.GiftSyncManager;

import giftpack.GiftOwnership;

import model.BuyVoteResult;
import model.CheckResult;
import model.ConsumeResult;
import model.ExchangeResult;
import model.FootMarkItem;
import model.GiftClassInfo;
import model.GiftInfo;
import model.LevelResult;
import model.LevelRewardItem;
import model.MailboxItem;
import model.PayInfo;
import model.PosterItem;
import model.PosterResult;
import model.AlbumItem;
import model.RecordPage;
import model.RewardEntry;
import model.MailItem;
import model.RewardItem;
import model.RewardResult;
import model.StarRecList;
import model.StarRecSong;
import model.StartStarResult;
import model.TaskHeader;
import model.TaskItem;
import model.TaskResult;
import model.UserGiftItem;
import model.UserGiftResult;
import model.UserStarSongItem;
import model.VoteStarResult;

import records.CommentPage;
import records.RecordItem;
import response.SongListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for user, gift, task, mailbox and star song API calls.
 */
public class LiveApiClient {

    /**
     * Connection helper shared by every request made through this instance. It is created in the
     * constructor, and any request that finds it null creates a new one before use.
     */
    private HttpClientUtil httpClient = null;
    /**
     * Set by parseGiftList from the reply's "n" key, and true only when that key equals 1. It is
     * assigned before the failure check, so it follows the most recent gift-list reply even when
     * that reply reports an error.
     */
    public boolean hasUnread = false;

    /**
     * Creates the HTTP client up front; the request methods still create a new one whenever the
     * field is null.
     */
    public LiveApiClient() {
        this.httpClient = new HttpClientUtil();
    }

    /**
     * Parses the task-list reply into a TaskResult. "a" and "b" become the header's two integers,
     * each element of "c" becomes a TaskItem, and the first object of "d" supplies the title,
     * subtitle and content. Returns null for an empty reply or when "o" is the string "1". A
     * JSONException part-way through returns the partly filled result.
     */
    private TaskResult parseTaskList(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            TaskResult taskResult = null;
            try {
                JSONObject jSONObject = new JSONObject(rawData);
                // get returns the raw value, so this matches only when "o" arrives as the JSON
                // string "1". A numeric 1 comes back as an Integer, does not equal the string, and
                // is treated as success.
                if(!jSONObject.isNull("o") && "1".equals(jSONObject.get("o"))) {
                    return null;
                }

                taskResult = new TaskResult();
                TaskHeader taskHeader = new TaskHeader();

                if(!jSONObject.isNull("a")) {
                    // The header values arrive as strings and go through Integer.parseInt. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch below does not take. It reaches getTaskList's catch instead and
                    // becomes a DataException there.
                    int taskType = Integer.parseInt(jSONObject.getString("a"));
                    taskHeader.setTaskType(taskType);
                }
                if(!jSONObject.isNull("b")) {
                    int taskStatus = Integer.parseInt(jSONObject.getString("b"));
                    taskHeader.setTaskStatus(taskStatus);
                }
                taskResult.setHeader(taskHeader);

                ArrayList<Object> dataList = new ArrayList<>();
                if(!jSONObject.isNull("c")) {
                    JSONArray cArr = jSONObject.getJSONArray("c");
                    if(cArr != null && cArr.length() > 0) {
                        // Each array element becomes one TaskItem, in array order. Keys missing
                        // from an element leave that TaskItem's field at its default, so
                        // requestTaskList may see empty names or zero progress.
                        for(int i = 0; i < cArr.length(); ++i) {
                            TaskItem taskItem = new TaskItem();
                            JSONObject cItem = cArr.getJSONObject(i);
                            if(cItem != null) {
                                if(!cItem.isNull("c8")) {
                                    taskItem.setName(cItem.getString("c8"));
                                }
                                if(!cItem.isNull("c1")) {
                                    taskItem.setIcon(cItem.getString("c1"));
                                }
                                if(!cItem.isNull("c2")) {
                                    // Progress and total are numeric strings such as "3" and "10".
                                    // requestTaskList passes them on unchanged as the row's
                                    // progress and total.
                                    int progress = Integer.parseInt(cItem.getString("c2"));
                                    taskItem.setProgress(progress);
                                }
                                if(!cItem.isNull("c3")) {
                                    int total = Integer.parseInt(cItem.getString("c3"));
                                    taskItem.setTotal(total);
                                }
                                if(!cItem.isNull("c4")) {
                                    taskItem.setDesc(cItem.getString("c4"));
                                }
                                if(!cItem.isNull("c5")) {
                                    taskItem.setUrl(cItem.getString("c5"));
                                }
                                if(!cItem.isNull("c6")) {
                                    taskItem.setAction(cItem.getString("c6"));
                                }
                                if(!cItem.isNull("c7")) {
                                    // c7 and c9 are flags where any value other than the string
                                    // "0" counts as true; for example "1" means done and "0" means
                                    // not done. requestTaskList combines the two into claimable:
                                    // done and not yet rewarded.
                                    boolean done = !"0".equals(cItem.getString("c7"));
                                    taskItem.setDone(done);
                                }
                                if(!cItem.isNull("c9")) {
                                    boolean rewarded = !"0".equals(cItem.getString("c9"));
                                    taskItem.setRewarded(rewarded);
                                }
                            }
                            dataList.add(taskItem);
                        }
                        // Items are attached only when the loop produced at least one, so an empty
                        // "c" leaves the result's item list as TaskResult created it.
                        if(dataList.size() > 0) {
                            taskResult.addItems(dataList);
                        }
                    }
                }
                if(!jSONObject.isNull("d")) {
                    JSONArray dArr = jSONObject.getJSONArray("d");
                    if(dArr != null && dArr.length() > 0) {
                        for(int i = 0; i < dArr.length(); ++i) {
                            JSONObject dItem = dArr.getJSONObject(i);
                            if(dItem != null) {
                                // Only the first "d" object is read; later ones are visited but
                                // ignored. optString gives an empty string, not null, for a
                                // missing d1, d2 or d3.
                                if(i == 0) {
                                    taskResult.setTitle(dItem.optString("d1"));
                                    taskResult.setSubtitle(dItem.optString("d2"));
                                    taskResult.setContent(dItem.optString("d3"));
                                }
                            }
                        }
                        dataList.add(taskResult);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return taskResult;
        }

        return null;
    }

    /**
     * Caches the H5 page urls with the time they were received.
     */
    private void saveWebUrls(int requestFlag, String rawData) {
        // Merges this reply into the JSON already cached at getWebUrlsPath rather than replacing
        // it, so the keys saved by the type 1 and type 2 requests live side by side. Each value is
        // the url, a '|' and the current time in milliseconds. Example: requestFlag 1 with "a" =
        // "page" at time 1000 stores "page|1000" under the CAR_URL string resource.
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                // Same string-only failure test as the other parsers: a code "1" means nothing is
                // cached and the previous values stay.
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
                    return;
                }

                DataCache dataCache = DataCache.instance;
                StorageUtil.ResourcePathsImpl resourcePaths = StorageUtil.resourcePaths;
                // An empty or missing cache starts a fresh object. A cache that is not valid JSON
                // throws JSONException here, so nothing is written and the reply is dropped.
                String cacheJson = dataCache.readText(resourcePaths.getWebUrlsPath());
                JSONObject cacheJsonObject = null;
                if(cacheJson != null && cacheJson.length() > 0) {
                    cacheJsonObject = new JSONObject(cacheJson);
                }else {
                    cacheJsonObject = new JSONObject();
                }
                // One timestamp is shared by every key written from this reply, so keys from the
                // same reply always carry equal times.
                String timestamp = "" + System.currentTimeMillis();
                if(!jsonObject.isNull("a")) {
                    // requestFlag decides where "a" goes: 1 stores it under CAR_URL and 2 under
                    // FREE_REWARD_URL. Any other flag stores nothing for "a".
                    if(requestFlag == 1) {
                        String carUrl = jsonObject.getString("a");
                        cacheJsonObject.put(AppUtils.getStringRes(R.string.CAR_URL), carUrl + "|" + timestamp);
                    }else if(requestFlag == 2) {
                        String freeRewardUrl = jsonObject.getString("a");
                        cacheJsonObject.put(AppUtils.getStringRes(R.string.FREE_REWARD_URL), freeRewardUrl + "|" + timestamp);
                    }
                }
                if(!jsonObject.isNull("b")) {
                    // Only a type 2 reply's "b" is kept, as FAMILY_TASK_URL; a "b" in a type 1
                    // reply is ignored.
                    if(requestFlag == 2) {
                        String familyTaskUrl = jsonObject.getString("b");
                        cacheJsonObject.put(AppUtils.getStringRes(R.string.FAMILY_TASK_URL), familyTaskUrl + "|" + timestamp);
                    }
                }
                // The whole merged object is written back, so keys not present in this reply
                // survive with their older values and timestamps.
                dataCache.writeText(resourcePaths.getWebUrlsPath(), cacheJsonObject.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns the buy-coin reply into a CheckResult with error code "o", gold "a" and coin "b".
     * Unlike most parsers here, a failure code does not give null, so callers must check
     * getErrorCode. A non-numeric value makes getInt throw JSONException, which leaves the later
     * fields unset.
     */
    private CheckResult parseCoinResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            CheckResult checkResult = new CheckResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    int errCode = jsonObject.getInt("o");
                    checkResult.setErrorCode(errCode);
                }
                if(!jsonObject.isNull("a")) {
                    int goldCount = jsonObject.getInt("a");
                    checkResult.setGold(goldCount);
                }
                if(!jsonObject.isNull("b")) {
                    int coinCount = jsonObject.getInt("b");
                    checkResult.setCoin(coinCount);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return checkResult;
        }

        return null;
    }

    /**
     * Maps the buy-vote reply keys o, a, b and c to result, votes, free and left. Any non-empty
     * reply yields an object, and fields absent from the reply keep their defaults, so callers
     * read getResult to tell success from failure.
     */
    private BuyVoteResult parseVoteResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            BuyVoteResult buyVoteResult = new BuyVoteResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    int result = jsonObject.getInt("o");
                    buyVoteResult.setResult(result);
                }
                if(!jsonObject.isNull("a")) {
                    int votes = jsonObject.getInt("a");
                    buyVoteResult.setVotes(votes);
                }
                if(!jsonObject.isNull("b")) {
                    int free = jsonObject.getInt("b");
                    buyVoteResult.setFree(free);
                }
                if(!jsonObject.isNull("c")) {
                    int left = jsonObject.getInt("c");
                    buyVoteResult.setLeft(left);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return buyVoteResult;
        }

        return null;
    }

    private ExchangeResult parseExchangeGoldResult(String rawData) {

        // Returns null unless "o" is present. Code 0 picks the success string and code 1 the
        // failure string. Code 2 means a shortage: with "a", the '#' in the shortage template is
        // replaced by that amount, which is also stored in amount; without "a", the second
        // shortage string is used. Any other code leaves message unset.
        if(rawData != null && rawData.trim().length() > 0) {
            ExchangeResult result = null;
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    result = new ExchangeResult();
                    int code = Integer.parseInt(jsonObject.getString("o"));
                    result.code = code;
                    if(code == 0) {
                        result.message = AppUtils.getStringRes(R.string.exch_gold_succ);
                    }else if(code == 1) {
                        result.message = AppUtils.getStringRes(R.string.exch_gold_fail);
                    }else if(code == 2) {
                        if(!jsonObject.isNull("a")) {
                            String lackAmount = jsonObject.getString("a");
                            // Example: "a" = "30" gives the template with '#' replaced by 30, and
                            // amount = 30. A non-numeric "o" or "a" throws NumberFormatException,
                            // which this catch does not take. exchangeGold catches it and returns
                            // null.
                            result.message = AppUtils.getStringRes(R.string.exch_gold_lack).replace("#", lackAmount);
                            result.amount = Integer.parseInt(jsonObject.getString("a"));
                        }else {
                            result.message = AppUtils.getStringRes(R.string.exch_gold_lack2);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        return null;
    }

    private Object[] parseFreeGiftCount(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            // Returns a six-slot array: [0] error code "o", [1] message "m", [2] to [4] the counts
            // "a", "b" and "c", and [5] "c_2". Slots start at -1, except [1] (null) and [5] (0),
            // so a caller can tell a missing key from a zero. refreshWelfareCache relies on slot 3
            // staying -1 when "b" is absent.
            Object[] resultAry = new Object[6];
            resultAry[0] = -1;
            resultAry[1] = null;
            resultAry[2] = -1;
            resultAry[3] = -1;
            resultAry[4] = -1;
            resultAry[5] = 0;
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    int errCode = jsonObject.getInt("o");
                    resultAry[0] = errCode;
                }
                if(!jsonObject.isNull("m")) {
                    // optString after the isNull guard yields the text form of whatever "m" holds,
                    // including numbers.
                    String message = jsonObject.optString("m");
                    resultAry[1] = message;
                }
                if(!jsonObject.isNull("a")) {
                    int freeCount = jsonObject.optInt("a");
                    resultAry[2] = freeCount;
                }
                if(!jsonObject.isNull("b")) {
                    int countOfB = jsonObject.optInt("b");
                    resultAry[3] = countOfB;
                }
                if(!jsonObject.isNull("c")) {
                    int countOfC = jsonObject.optInt("c");
                    resultAry[4] = countOfC;
                }
                if(!jsonObject.isNull("c_2")) {
                    int value_c_2 = jsonObject.optInt("c_2");
                    resultAry[5] = value_c_2;
                }

                // Each "d" entry becomes a GiftOwnership. g_types is split on '|' into a type
                // list, so "1|3" gives ["1", "3"]. Each revGInfo entry adds one count-and-expiry
                // pair to getCounts(). The same construction is repeated in parseGiveGiftResult,
                // so a change to the entry format needs both places.
                ArrayList<GiftOwnership> gOwnerList = new ArrayList<>();
                if(!jsonObject.isNull("d")) {
                    JSONArray dArr = jsonObject.getJSONArray("d");
                    for(int i=0; i<dArr.length(); i++) {
                        JSONObject dItem = dArr.getJSONObject(i);
                        GiftOwnership gOwnership = new GiftOwnership();
                        String gid = JsonUtil.getString(dItem, "gid");
                        gOwnership.setGid(gid);
                        String gTypes = JsonUtil.getString(dItem, "g_types");
                        if(gTypes != null) {
                            // Arrays.asList returns a fixed-size list backed by the split array;
                            // code that later adds to the types list would throw
                            // UnsupportedOperationException.
                            List<String> typeList = Arrays.asList(gTypes.split("\\|"));
                            gOwnership.setTypes(typeList);
                        }
                        String gDetailUrl = JsonUtil.getString(dItem, "gdetailUrl");
                        gOwnership.setDetailUrl(gDetailUrl);
                        gOwnership.setDescription(JsonUtil.getString(dItem, "gdesc"));
                        int gcount = JsonUtil.getInt(dItem, "gcount");
                        gOwnership.setCount(gcount);
                        JSONArray gCountArr = JsonUtil.getArray(dItem, "revGInfo");
                        if(gCountArr != null) {
                            for(int j=0; j<gCountArr.length(); j++) {
                                GiftCountInfo countInfo = new GiftCountInfo();
                                JSONObject countItem = gCountArr.getJSONObject(j);
                                int count = JsonUtil.getInt(countItem, "count");
                                countInfo.count = count;
                                long expire = JsonUtil.getLong(countItem, "expire");
                                countInfo.expire = expire;
                                gOwnership.getCounts().add(countInfo);
                            }
                        }
                        gOwnerList.add(gOwnership);
                    }
                }
                // The collected packs are handed to the registry whatever the error code, even
                // when the list is empty. The index it returns is announced on the event bus only
                // when "o" was 0.
                GiftPackRegistry registry = GiftPackRegistry.Companion.getInstance();
                int newIndex = registry.addPacks(gOwnerList);
                // Slot 0 still holds the -1 default when "o" was absent, so no success event is
                // posted then.
                if((Integer)resultAry[0] == 0) {
                    EventBus.getInstance().post("LiveRoomBottomGiftViewGetGiftFreeCountSuccess", newIndex);
                }

                // The pressed-button effect is changed only when pushBtnSound is not blank. Its
                // version defaults to 0 when the key is missing.
                String pushBtnSound = "";
                if(!jsonObject.isNull("pushBtnSound")) {
                    pushBtnSound = jsonObject.getString("pushBtnSound");
                }
                int pushBtnSoundVersion = 0;
                if(!jsonObject.isNull("pushBtnSoundVersion")) {
                    pushBtnSoundVersion = jsonObject.getInt("pushBtnSoundVersion");
                }
                if(TextLayout.isNotBlank(pushBtnSound)) {
                    GiftEffectManager.Companion.getInstance().setPressedEffect(pushBtnSound, pushBtnSoundVersion);
                }

            } catch (JSONException e) {
                // A JSONException part-way through returns the array with the slots filled so far.
                // Because the registry and effect updates come after the "d" loop, a failure
                // inside that loop skips them as well.
                e.printStackTrace();
            }
            return resultAry;
        }

        return null;
    }

    /**
     * Returns null when "o" is present and not "0". When "o" is "0" the list starts empty, and one
     * RewardItem of type 0 with count "a" is added when "a" exists. With neither key the result
     * stays null. Example: {"o":"0","a":5} gives a single item of type 0 and count 5.
     */
    private ArrayList<RewardItem> parseMyRewardList(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            ArrayList<RewardItem> itemList = null;
            try {
                JSONObject jSONObject = new JSONObject(rawData);
                if(!jSONObject.isNull("o")) {
                    itemList = new ArrayList<>();
                    if(!"0".equals(jSONObject.getString("o"))) {
                        return null;
                    }
                }

                if(!jSONObject.isNull("a")) {
                    if(itemList == null) {
                        itemList = new ArrayList<>();
                    }
                    RewardItem rewardItem = new RewardItem();
                    rewardItem.setType(0);
                    rewardItem.setCount(jSONObject.getInt("a"));
                    itemList.add(rewardItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return itemList;
        }

        return null;
    }

    /**
     * Returns the server message when the request failed with one, else the parsed gift list.
     */
    private Object parseUserGiftList(String rawData) {
        // Only a failure code "1" that also carries "m" returns the message text. Without "m", the
        // reply is parsed like a success.
        if(rawData != null && rawData.trim().length() > 0) {
            UserGiftResult userGiftResult = null;
            try {
                JSONObject jSONObject = new JSONObject(rawData);
                if(!jSONObject.isNull("o") && "1".equals(jSONObject.getString("o"))) {
                    if(!jSONObject.isNull("m")) {
                        String errorMsg = jSONObject.optString("m");
                        return errorMsg;
                    }
                }

                userGiftResult = new UserGiftResult();
                if(!jSONObject.isNull("a")) {
                    JSONArray aArry = jSONObject.getJSONArray("a");
                    ArrayList<UserGiftItem> giftIdList;
                    // The gift list is set only when "a" has elements, so an empty array leaves
                    // the gifts unset on the result.
                    if(aArry != null && aArry.length() > 0) {
                        giftIdList = new ArrayList<>();
                        // Element order is kept; gift fields missing from an element keep
                        // UserGiftItem's defaults.
                        for(int i = 0; i < aArry.length(); ++i) {
                            JSONObject subJSONObject = aArry.getJSONObject(i);
                            if(subJSONObject != null) {
                                UserGiftItem userGiftItem = new UserGiftItem();
                                if(!subJSONObject.isNull("a1")) {
                                    userGiftItem.setGiftId(subJSONObject.getString("a1"));
                                }
                                if(!subJSONObject.isNull("a2")) {
                                    userGiftItem.setGiftName(subJSONObject.getString("a2"));
                                }
                                if(!subJSONObject.isNull("a3")) {
                                    userGiftItem.setGiftIcon(subJSONObject.getString("a3"));
                                }
                                if(!subJSONObject.isNull("a4")) {
                                    userGiftItem.setGiftUrl(subJSONObject.getString("a4"));
                                }
                                if(!subJSONObject.isNull("a5")) {
                                    userGiftItem.setGiftDesc(subJSONObject.getString("a5"));
                                }
                                if(!subJSONObject.isNull("a7")) {
                                    userGiftItem.setGiftPrice(subJSONObject.getString("a7"));
                                }
                                if(!subJSONObject.isNull("a8")) {
                                    userGiftItem.setGiftCount(subJSONObject.getInt("a8"));
                                }
                                if(!subJSONObject.isNull("a9")) {
                                    // a9 is a flag: any value other than "0" marks the gift as
                                    // owned.
                                    boolean owned = !"0".equals(subJSONObject.getString("a9"));
                                    userGiftItem.setGiftOwned(owned);
                                }
                                if(!subJSONObject.isNull("a10")) {
                                    userGiftItem.setGiftExpire(subJSONObject.getString("a10"));
                                }
                                if(!subJSONObject.isNull("a12")) {
                                    userGiftItem.setGiftType(subJSONObject.getInt("a12"));
                                }
                                giftIdList.add(userGiftItem);
                            }
                        }
                        userGiftResult.setGifts(giftIdList);
                    }
                }
                if(!jSONObject.isNull("c")) {
                    // "c" is read with getLong, so a non-numeric value throws JSONException here.
                    // The gift list set above is still returned.
                    long timestamp = jSONObject.getLong("c");
                    userGiftResult.setTimestamp(timestamp);
                }
                // JsonUtil.getString reads an optional key without the isNull guard used above;
                // whatever it gives for a missing key is stored as cStr.
                String cStr = JsonUtil.getString(jSONObject, "cStr");
                userGiftResult.cStr = cStr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userGiftResult;
        }
        return null;
    }

    private CheckResult parseGiveGiftResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            // Parses the send-gift reply, which also drives side effects. On error code 0 it
            // updates the current room's experience and level, stores the welfare value when "e"
            // is present, and posts the send-success event. The "gInfo" packs go to
            // GiftPackRegistry and "q" goes to GiftSyncManager whatever the code.
            CheckResult checkResult = new CheckResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    checkResult.setErrorCode(jsonObject.getInt("o"));
                }
                if(!jsonObject.isNull("m")) {
                    checkResult.message = jsonObject.optString("m");
                }
                // The error code is read first because the room update, the welfare store and the
                // success event all depend on it being 0. A reply without "o" keeps CheckResult's
                // default code.
                if(checkResult.getErrorCode() == 0) {
                    RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
                    if(roomInfo != null) {
                        // The RoomInfo held by LiveManager is updated in place, so code reading it
                        // sees the new experience and level without another request.
                        roomInfo.curRoomExp = JsonUtil.getDouble(jsonObject, "curRoomExp");
                        roomInfo.nextRoomExp = JsonUtil.getDouble(jsonObject, "nextRoomExp");
                        roomInfo.curRoomLevel = JsonUtil.getInt(jsonObject, "curRoomLevel");
                    }
                }
                if(!jsonObject.isNull("a")) {
                    checkResult.setGold(jsonObject.getInt("a"));
                }
                if(!jsonObject.isNull("b")) {
                    checkResult.setCoin(jsonObject.getInt("b"));
                }
                if(!jsonObject.isNull("c")) {
                    // The task count is stored as an absolute value, so -3 and 3 both give 3. An
                    // "n" of 0 further down resets it to 0.
                    checkResult.setTaskCount(Math.abs(jsonObject.getInt("c")));
                }
                if(!jsonObject.isNull("d")) {
                    checkResult.setY(jsonObject.getInt("d"));
                }
                // "i" and "h" are read after "a" and "b" and write the same gold and coin fields,
                // so when both pairs are present "i" and "h" win. Example: a = 100 and i = 80
                // leaves gold at 80.
                if(!jsonObject.isNull("i")) {
                    checkResult.setGold(jsonObject.getInt("i"));
                }
                if(!jsonObject.isNull("h")) {
                    checkResult.setCoin(jsonObject.getInt("h"));
                }
                int sendResult = 0;
                // Clears the task count taken from "c" when "n" equals 0; this step must stay
                // after the "c" step for the reset to hold.
                if(!jsonObject.isNull("n") && JsonUtil.getInt(jsonObject, "n") == 0) {
                    checkResult.setTaskCount(0);
                }
                if(!jsonObject.isNull("e")) {
                    // storeWelfareState reads the type and value back from CheckResult after
                    // setEffectType, and only when the send succeeded.
                    checkResult.setEffectType(jsonObject.getInt("e"));
                    if(checkResult.getErrorCode() == 0) {
                        storeWelfareState(checkResult.getType(), checkResult.getValue());
                    }
                }
                if(!jsonObject.isNull("f")) {
                    // "f" equal to "0" means success; any other value, such as "1", sets it false.
                    checkResult.setSuccess("0".equals(jsonObject.getString("f")));
                }
                if(!jsonObject.isNull("g")) {
                    checkResult.setNote(jsonObject.getString("g"));
                }
                if(!jsonObject.isNull("h_2")) {
                    checkResult.flag = jsonObject.optInt("h_2");
                }
                checkResult.appendGiftMsg = JsonUtil.getString(jsonObject, "appendGiftMsg");
                // JsonUtil reads j, k and l without isNull guards, so absent keys get JsonUtil's
                // default instead of leaving the previous value.
                checkResult.setScoreJ(JsonUtil.getInt(jsonObject, "j"));
                checkResult.setScoreK(JsonUtil.getInt(jsonObject, "k"));
                checkResult.setScoreL(JsonUtil.getInt(jsonObject, "l"));
                if(!jsonObject.isNull("gInfo")) {
                    JSONArray gInfoArr = jsonObject.getJSONArray("gInfo");
                    // sendResult is folded from each pack's addPack result. Zero results are
                    // skipped, and a non-zero result replaces the current one until a 1 has been
                    // seen. Example: results 2, 0, 1 and 3 give 2, 2, 1, 1, so the event carries
                    // 1.
                    sendResult = 0;
                    for(int i=0; i<gInfoArr.length(); i++) {
                        JSONObject gItem = gInfoArr.getJSONObject(i);
                        GiftOwnership gOwnership = new GiftOwnership();
                        gOwnership.setGid(JsonUtil.getString(gItem, "gid"));
                        String gTypes = JsonUtil.getString(gItem, "g_types");
                        if(gTypes != null) {
                            gOwnership.setTypes(Arrays.asList(gTypes.split("\\|")));
                        }
                        gOwnership.setDetailUrl(JsonUtil.getString(gItem, "gdetailUrl"));
                        gOwnership.setDescription(JsonUtil.getString(gItem, "gdesc"));
                        gOwnership.setCount(JsonUtil.getInt(gItem, "gcount"));
                        JSONArray gCountArr = JsonUtil.getArray(gItem, "revGInfo");
                        if(gCountArr != null) {
                            for(int j=0; j<gCountArr.length(); j++) {
                                GiftCountInfo countInfo = new GiftCountInfo();
                                JSONObject countItem = gCountArr.getJSONObject(j);
                                countInfo.count = JsonUtil.getInt(countItem, "count");
                                countInfo.expire = JsonUtil.getLong(countItem, "expire");
                                gOwnership.getCounts().add(countInfo);
                            }
                        }
                        int packResult = GiftPackRegistry.Companion.getInstance().addPack(gOwnership);
                        // a result of 1 is kept once reached
                        if(sendResult != 1 && packResult != 0) {
                            sendResult = packResult;
                        }
                    }
                }
                if(!jsonObject.isNull("p")) {
                    // The raw "p" object is kept unchanged for the caller to read.
                    checkResult.extraData = jsonObject.getJSONObject("p");
                }
                if(!jsonObject.isNull("q")) {
                    JSONObject syncData = jsonObject.getJSONObject("q");
                    // GiftSyncManager receives the sync data here, and buildGiveGiftBody writes
                    // its getVersion() into the next gift request.
                    GiftSyncManager.Companion.getInstance().update(syncData);
                }
                if(checkResult.getErrorCode() == 0) {
                    // The event carries the folded sendResult, which is 0 when the reply had no
                    // gInfo.
                    EventBus.getInstance().post("LiveRoomBottomGiftViewSendGiftSuccess", sendResult);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return checkResult;
        }
        return null;
    }

    /**
     * The purchase reply uses the long keys errcode and msg rather than "o" and "m". Both are read
     * through JsonUtil, so missing keys give JsonUtil's defaults instead of throwing, and msg is
     * stored as the note.
     */
    private CheckResult parseGoldPayResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            CheckResult checkResult = new CheckResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int errcode = JsonUtil.getInt(jsonObject, "errcode");
                checkResult.setErrorCode(errcode);
                String msg = JsonUtil.getString(jsonObject, "msg");
                checkResult.setNote(msg);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return checkResult;
        }

        return null;
    }

    /**
     * Maps the honour reply: "o" is the error code, "a" a message and "c" score J. "b" and "b_2"
     * change shared state for the signed-in user without checking the error code: "b" becomes the
     * coin welfare and "b_2" a flag stored in MessageManager.
     */
    private CheckResult parseHonorResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            CheckResult checkResult = new CheckResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    int errcode = jsonObject.getInt("o");
                    checkResult.setErrorCode(errcode);
                }
                if (!jsonObject.isNull("a")) {
                    String a = jsonObject.optString("a");
                    checkResult.message = a;
                }
                if (!jsonObject.isNull("b")) {
                    int b = JsonUtil.getInt(jsonObject, "b");
                    // Type 1 takes the non-zero branch of storeWelfareState, so this writes the
                    // coin welfare, not the gold one.
                    storeWelfareState(1, b);
                }
                if (!jsonObject.isNull("c")) {
                    int c = JsonUtil.getInt(jsonObject, "c");
                    checkResult.setScoreJ(c);
                }
                if (!jsonObject.isNull("b_2")) {
                    checkResult.flag = jsonObject.optInt("b_2");
                    // The flag is stored under the id UserSession reports now, so a reply arriving
                    // after an account switch would be stored under the new user's id.
                    String currentId = UserSession.getInstance().getUserId();
                    MessageManager.getInstance().putFlag(currentId, checkResult.flag);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return checkResult;
        }

        return null;
    }

    /**
     * Returns null for an empty reply or "o" equal to "1". The server's pay type "a" is remapped:
     * 0 becomes 1, 1 becomes 0 and 2 becomes 5. Any other value leaves PayInfo's default. Example:
     * a = 2 sets pay type 5. Price, coin and pay url are copied as they arrive.
     */
    private PayInfo parseMulSongPayInfo(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            PayInfo payInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    if("1".equals(jsonObject.getString("o"))) {
                        return null;
                    }
                }

                payInfo = new PayInfo();
                if(!jsonObject.isNull("a")) {
                    int type = jsonObject.getInt("a");
                    if(type == 0) {
                        payInfo.setPayType(1);
                    }else if(type == 1) {
                        payInfo.setPayType(0);
                    }else if(type == 2) {
                        payInfo.setPayType(5);
                    }
                }
                if (!jsonObject.isNull("b")) {
                    int price = jsonObject.getInt("b");
                    payInfo.setPrice(price);
                }
                if (!jsonObject.isNull("c")) {
                    int coin = jsonObject.getInt("c");
                    payInfo.setCoin(coin);
                }
                if (!jsonObject.isNull("d")) {
                    String payUrl = jsonObject.getString("d");
                    payInfo.setPayUrl(payUrl);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return payInfo;
        }

        return null;
    }

    /**
     * Returns null for an empty reply or the string code "1". Otherwise it returns a list, empty
     * when "a" is missing or empty, holding one MailboxItem per element of "a" in order.
     */
    private ArrayList<MailboxItem> parseMailboxList(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            ArrayList<MailboxItem> itemList = null;
            try {
                JSONObject jSONObject = new JSONObject(rawData);
                if(!jSONObject.isNull("o")) {
                    if("1".equals(jSONObject.get("o"))) {
                        return null;
                    }
                }

                itemList = new ArrayList<>();
                if(!jSONObject.isNull("a")) {
                    JSONArray aArr = jSONObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {

                        for(int i = 0; i < aArr.length(); ++i) {
                            MailboxItem item = new MailboxItem();
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                if(!aItem.isNull("a1")) {
                                    item.setSender(aItem.getString("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    item.setReceiver(aItem.getString("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    item.setContent(aItem.getString("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    item.setType(aItem.getInt("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    item.setTitle(aItem.getString("a5"));
                                }
                                if(!aItem.isNull("a6")) {
                                    item.setDate(aItem.getString("a6"));
                                }
                                if(!aItem.isNull("a7")) {
                                    // a7 equal to "0" marks the mail as read. This is the reverse
                                    // of the task and gift flags, where "0" means false.
                                    boolean isRead = "0".equals(aItem.getString("a7"));
                                    item.setRead(isRead);
                                }
                                if(!aItem.isNull("a8")) {
                                    item.setFlag(aItem.getInt("a8"));
                                }
                                if(!aItem.isNull("a9")) {
                                    item.setStatus(aItem.getInt("a9"));
                                }

                                if(!aItem.isNull("a10")) {
                                    item.setRewardIcon(aItem.getString("a10"));
                                }
                                if(!aItem.isNull("a11")) {
                                    item.setRewardName(aItem.getString("a11"));
                                }
                                if(!aItem.isNull("a12")) {
                                    item.setRewardDesc(aItem.getString("a12"));
                                }
                                if(!aItem.isNull("a13")) {
                                    item.setRewardCount(aItem.getInt("a13"));
                                }
                                if(!aItem.isNull("a14")) {
                                    item.setRewardUrl(aItem.getString("a14"));
                                }
                            }
                            itemList.add(item);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return itemList;
        }

        return null;
    }

    /**
     * Returns null for an empty reply or the string code "1". Entries a1 and a2 become each
     * RewardEntry's id and value, and "b" and "c" the current and total counts. Items are set only
     * when "a" has elements.
     */
    private RewardResult parseMailboxRewardResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            RewardResult result = null;
            try {
                JSONObject jSONObject = new JSONObject(rawData);
                if(!jSONObject.isNull("o")) {
                    if("1".equals(jSONObject.get("o"))) {
                        return null;
                    }
                }

                result = new RewardResult();
                if(!jSONObject.isNull("a")) {
                    JSONArray aArr = jSONObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        ArrayList<RewardEntry> entryList = new ArrayList<>();

                        for(int i = 0; i < aArr.length(); ++i) {
                            RewardEntry entry = new RewardEntry();
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                if(!aItem.isNull("a1")) {
                                    entry.setId(aItem.getInt("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    entry.setValue(aItem.getInt("a2"));
                                }
                            }
                            entryList.add(entry);
                        }
                        result.setItems(entryList);
                    }
                }

                if(!jSONObject.isNull("b")) {
                    int b = jSONObject.getInt("b");
                    result.setCurrent(b);
                }
                if(!jSONObject.isNull("c")) {
                    int c = jSONObject.getInt("c");
                    result.setTotal(c);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        return null;
    }

    /**
     * Parses the unread message counts; a count whose flag in the read state string is not '0' is reset to 0.
     */
    private KtvNoteStatus parseUserNote(String rawData) {
        // Each count is paired with one character of AppUtils.msgCountReadStateStr. Positions: 0
        // comment "a", 1 fans "b", 2 notice "c", 3 messages "d" and family "f", 4 gifts "e", 5
        // visitors "g", 6 likes "h", 7 system "i". A '0' takes the server's count, any other
        // character forces 0, and a position past the string's end takes the server's count.
        if(rawData != null && rawData.trim().length() > 0) {
            Logger.debug("newTag--->>> " + rawData);
            KtvNoteStatus noteStatus = null;
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    if("1".equals(jsonObject.get("o"))) {
                        return null;
                    }
                }

                noteStatus = new KtvNoteStatus();
                String stateStr = AppUtils.msgCountReadStateStr;
                Logger.getInstance().log("stateStr = " + stateStr + ", Utils.msgCountReadStateStr = " + AppUtils.msgCountReadStateStr);
                // Example: state "01" with a = 4 and b = 7 gives a comment count of 4 and a fans
                // count of 0. The notice and later counts come straight from the reply because the
                // string has no third character.
                if(stateStr.length() >= 1) {
                    if('0' == stateStr.charAt(0)) {
                        if(!jsonObject.isNull("a")) {
                            // Counts arrive as numeric strings; Integer.parseInt throws
                            // NumberFormatException for other text, which the JSONException catch
                            // does not take. getMsgCount then turns it into a DataException.
                            noteStatus.setCommentCount(Integer.parseInt(jsonObject.getString("a")));
                        }
                    }else {
                        noteStatus.setCommentCount(0);
                    }
                }else if(!jsonObject.isNull("a")) {
                    noteStatus.setCommentCount(Integer.parseInt(jsonObject.getString("a")));
                }
                if(stateStr.length() >= 2) {
                    if('0' == stateStr.charAt(1)) {
                        if(!jsonObject.isNull("b")) {
                            noteStatus.setFansCount(Integer.parseInt(jsonObject.getString("b")));
                        }
                    }else {
                        noteStatus.setFansCount(0);
                    }
                }else if(!jsonObject.isNull("b")) {
                    noteStatus.setFansCount(Integer.parseInt(jsonObject.getString("b")));
                }
                if(stateStr.length() >= 3) {
                    if('0' == stateStr.charAt(2)) {
                        if(!jsonObject.isNull("c")) {
                            noteStatus.setNoticeCount(Integer.parseInt(jsonObject.getString("c")));
                        }
                    }else {
                        noteStatus.setNoticeCount(0);
                    }
                }else if(!jsonObject.isNull("c")) {
                    noteStatus.setNoticeCount(Integer.parseInt(jsonObject.getString("c")));
                }
                if(stateStr.length() >= 4) {
                    // Position 3 controls two counts: messages and family messages are zeroed
                    // together or taken from the reply together.
                    if('0' == stateStr.charAt(3)) {
                        if(!jsonObject.isNull("d")) {
                            noteStatus.setMessageCount(Integer.parseInt(jsonObject.getString("d")));
                        }
                        if(!jsonObject.isNull("f")) {
                            noteStatus.setFamilyMsgCount(Integer.parseInt(jsonObject.getString("f")));
                        }
                    }else {
                        noteStatus.setMessageCount(0);
                        noteStatus.setFamilyMsgCount(0);
                    }
                }else {
                    if(!jsonObject.isNull("d")) {
                        noteStatus.setMessageCount(Integer.parseInt(jsonObject.getString("d")));
                    }
                    if(!jsonObject.isNull("f")) {
                        noteStatus.setFamilyMsgCount(Integer.parseInt(jsonObject.getString("f")));
                    }
                }
                if(stateStr.length() >= 5) {
                    if('0' == stateStr.charAt(4)) {
                        if(!jsonObject.isNull("e")) {
                            noteStatus.setGiftCount(Integer.parseInt(jsonObject.getString("e")));
                        }
                    }else {
                        noteStatus.setGiftCount(0);
                    }
                }else if(!jsonObject.isNull("e")) {
                    noteStatus.setGiftCount(Integer.parseInt(jsonObject.getString("e")));
                }
                if(stateStr.length() >= 6) {
                    if('0' == stateStr.charAt(5)) {
                        if(!jsonObject.isNull("g")) {
                            noteStatus.setVisitorCount(Integer.parseInt(jsonObject.getString("g")));
                        }
                    }else {
                        noteStatus.setVisitorCount(0);
                    }
                }else if(!jsonObject.isNull("g")) {
                    noteStatus.setVisitorCount(Integer.parseInt(jsonObject.getString("g")));
                }
                if(stateStr.length() >= 7) {
                    if('0' == stateStr.charAt(6)) {
                        if(!jsonObject.isNull("h")) {
                            noteStatus.setLikeCount(Integer.parseInt(jsonObject.getString("h")));
                        }
                    }else {
                        noteStatus.setLikeCount(0);
                    }
                }else if(!jsonObject.isNull("h")) {
                    noteStatus.setLikeCount(Integer.parseInt(jsonObject.getString("h")));
                }
                if(stateStr.length() >= 8) {
                    if('0' == stateStr.charAt(7)) {
                        if(!jsonObject.isNull("i")) {
                            noteStatus.setSystemCount(Integer.parseInt(jsonObject.getString("i")));
                        }
                    }else {
                        noteStatus.setSystemCount(0);
                    }
                }else if(!jsonObject.isNull("i")) {
                    noteStatus.setSystemCount(Integer.parseInt(jsonObject.getString("i")));
                }
                // "j" holds objects whose numeric "a" is collected as a string. Objects without
                // "a" are skipped, so idList can be shorter than the array.
                if(!jsonObject.isNull("j")) {
                    ArrayList<String> idList = new ArrayList<>();
                    JSONArray jArr = jsonObject.getJSONArray("j");
                    for(int i = 0; i < jArr.length(); ++i) {
                        JSONObject jItem = jArr.getJSONObject(i);
                        if(!jItem.isNull("a")) {
                            idList.add(String.valueOf(jItem.getInt("a")));
                        }
                    }
                    noteStatus.idList = idList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return noteStatus;
        }

        return null;
    }

    /**
     * Maps o, a, b, c, d and e to result, diamond, coin, left diamond, left coin and message. Any
     * non-empty reply yields an object, so consumeDiamondCoin's callers check getResult.
     */
    private ConsumeResult parseConsumeResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            ConsumeResult consumeResult = new ConsumeResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    consumeResult.setResult(jsonObject.getInt("o"));
                }
                if(!jsonObject.isNull("a")) {
                    consumeResult.setDiamond(jsonObject.getInt("a"));
                }
                if(!jsonObject.isNull("b")) {
                    consumeResult.setCoin(jsonObject.getInt("b"));
                }
                if(!jsonObject.isNull("c")) {
                    consumeResult.setLeftDiamond(jsonObject.getInt("c"));
                }
                if(!jsonObject.isNull("d")) {
                    consumeResult.setLeftCoin(jsonObject.getInt("d"));
                }
                if(!jsonObject.isNull("e")) {
                    consumeResult.setMessage(jsonObject.getString("e"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return consumeResult;
        }
        return null;
    }

    /**
     * Returns the code in "a", or null for an empty reply, the code "1", a missing "a" or
     * malformed JSON. consumeDiamondCoin and receiveTaskReward treat null or blank as no secret
     * and skip their paid request.
     */
    private String parsePaySecret(String rawData) {
        String secret = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.getString("o"))) {
                    return null;
                }
                if(!jsonObject.isNull("a")) {
                    secret = jsonObject.getString("a");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return secret;
    }

    /**
     * Unlike the other parsers, any exception, including malformed JSON, is rethrown as a
     * DataException with its message. A reply that holds neither key still yields an ApiResult
     * with its default code and message.
     */
    private ApiResult parseTaskRewardResult(String rawData) throws DataException {
        if(rawData != null && rawData.trim().length() > 0) {
            ApiResult apiResult = new ApiResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    apiResult.code = jsonObject.optInt("o");
                }
                if(!jsonObject.isNull("error_msg")) {
                    apiResult.message = jsonObject.optString("error_msg");
                }
                return apiResult;
            } catch (Exception e) {
                throw new DataException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns null for an empty reply, a code other than "0", or a missing or empty "a". Otherwise
     * it returns one RewardItem per object, with type a1 and count a2.
     */
    private ArrayList<RewardItem> parseStarRecordReward(String rawData) {
        ArrayList<RewardItem> itemList = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && !"0".equals(jsonObject.getString("o"))) {
                    return null;
                }
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        itemList = new ArrayList<>();
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                RewardItem rewardItem = new RewardItem();
                                if(!aItem.isNull("a1")) {
                                    rewardItem.setType(aItem.getInt("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    rewardItem.setCount(aItem.getInt("a2"));
                                }
                                itemList.add(rewardItem);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }

    private FootMarkResult parseFootMarkList(String rawData) {
        FootMarkResult footMarkResult = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                // Only the string "-1" in "o" yields null. Other codes still produce a result
                // carrying the message "m" and the next-page token "n".
                if(!jsonObject.isNull("o") && "-1".equals(jsonObject.get("o"))) {
                    return null;
                }
                footMarkResult = new FootMarkResult();
                if(!jsonObject.isNull("m")) {
                    footMarkResult.setMessage(jsonObject.optString("m"));
                }
                if(!jsonObject.isNull("n")) {
                    footMarkResult.setNextPage(jsonObject.optString("n"));
                }
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        ArrayList<FootMarkItem> itemList = new ArrayList<>();
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            FootMarkItem item = new FootMarkItem();
                            if(aItem != null) {
                                if(!aItem.isNull("a1")) {
                                    item.setUserId(aItem.optString("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    item.setNickName(aItem.optString("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    item.setAvatar(aItem.optString("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    item.setRecordId(aItem.optString("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    item.setRecordName(aItem.optString("a5"));
                                }
                            }
                            itemList.add(item);
                        }
                        // Items are attached after the loop, and every exception is swallowed
                        // below, so a failure part-way through the array returns the result
                        // without any items.
                        footMarkResult.setItems(itemList);
                    }
                }
            } catch (Exception e) {}
            return footMarkResult;
        }
        return null;
    }

    private VoteStarResult parseVoteStarResult(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            // Maps the vote reply: o result, m message, a, b and c votes, free and left, d reward
            // entries (d1 id, d2 value), e rank and f status. Any non-empty reply yields an
            // object, so callers check getResult.
            VoteStarResult voteResult = new VoteStarResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    voteResult.setResult(jsonObject.getInt("o"));
                }
                if(!jsonObject.isNull("m")) {
                    voteResult.setMessage(jsonObject.getString("m"));
                }
                if(!jsonObject.isNull("a")) {
                    voteResult.setVotes(jsonObject.getInt("a"));
                }
                if(!jsonObject.isNull("b")) {
                    voteResult.setFreeVotes(jsonObject.getInt("b"));
                }
                if(!jsonObject.isNull("c")) {
                    voteResult.setLeftVotes(jsonObject.getInt("c"));
                }
                if(!jsonObject.isNull("d")) {
                    JSONArray dArr = jsonObject.getJSONArray("d");
                    if(dArr != null && dArr.length() > 0) {
                        ArrayList<RewardEntry> entryList = new ArrayList<>();
                        for(int i = 0; i < dArr.length(); ++i) {
                            RewardEntry entry = new RewardEntry();
                            JSONObject dItem = dArr.getJSONObject(i);
                            if(!dItem.isNull("d1")) {
                                entry.setId(dItem.getInt("d1"));
                            }
                            if(!dItem.isNull("d2")) {
                                entry.setValue(dItem.getInt("d2"));
                            }
                            entryList.add(entry);
                        }
                        voteResult.setRewards(entryList);
                    }
                }
                if(!jsonObject.isNull("e")) {
                    voteResult.setRank(jsonObject.getInt("e"));
                }
                if(!jsonObject.isNull("f")) {
                    voteResult.setStatus(jsonObject.getInt("f"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return voteResult;
        }
        return null;
    }

    private StarRecList parseStarRecList(String rawData) {
        // A StarRecList is created only when "a" is present. A successful reply without "a"
        // therefore returns null, and its "b" (total) and "c" (page) are ignored.
        StarRecList starRecList = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
                    return null;
                }
                // The list object exists before the array is checked, so an empty "a" gives a
                // StarRecList with no songs set.
                if(!jsonObject.isNull("a")) {
                    starRecList = new StarRecList();
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        ArrayList<StarRecSong> songList = new ArrayList<>();
                        for(int i = 0; i < aArr.length(); ++i) {
                            StarRecSong song = new StarRecSong();
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                if(!aItem.isNull("a1")) {
                                    song.setRecordId(aItem.getString("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    song.setUserId(aItem.getString("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    song.setSongName(aItem.getString("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    song.setNickName(aItem.getString("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    song.setVotes(aItem.getInt("a5"));
                                }
                                if(!aItem.isNull("a6")) {
                                    song.setAvatar(aItem.getString("a6"));
                                }
                                if(!aItem.isNull("a8")) {
                                    song.setCoverUrl(aItem.getString("a8"));
                                }
                                if(!aItem.isNull("a9")) {
                                    song.setSingerName(aItem.getString("a9"));
                                }
                                if(!aItem.isNull("a10")) {
                                    song.setCreateTime(aItem.getString("a10"));
                                }
                                if(!aItem.isNull("a11")) {
                                    song.setStatus(aItem.getInt("a11"));
                                }
                                if(!aItem.isNull("a12")) {
                                    song.extraText = aItem.optString("a12");
                                }
                                if(!aItem.isNull("a13")) {
                                    song.extraType = aItem.optInt("a13");
                                }
                                if(!aItem.isNull("a14")) {
                                    song.extraUrl = aItem.optString("a14");
                                }
                            }
                            songList.add(song);
                        }
                        starRecList.setSongs(songList);
                    }
                }
                if(!jsonObject.isNull("b") && starRecList != null) {
                    starRecList.setTotal(jsonObject.getInt("b"));
                }
                if(!jsonObject.isNull("c") && starRecList != null) {
                    starRecList.setPage(jsonObject.getInt("c"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return starRecList;
        }
        return null;
    }

    private int parseResultCode(String rawData) {
        // Starts at 1, so an empty reply, malformed JSON or a missing "o" all read as failure to
        // sendThanksMail's callers.
        int code = 1;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    code = jsonObject.getInt("o");
                }
            } catch (Exception e) {}
        }
        return code;
    }

    private LevelResult parseUserLevel(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            // Code "1" returns null, and code "2" returns a LevelResult holding only that code.
            // Other codes, or no code, go on to read level "a", experience "b", next experience
            // "c", the progress text and the reward list.
            LevelResult levelResult = new LevelResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    String result = jsonObject.getString("o");
                    levelResult.setResult(result);
                    if("1".equals(result)) {
                        return null;
                    }
                    if("2".equals(result)) {
                        return levelResult;
                    }
                }
                if(!jsonObject.isNull("a")) {
                    levelResult.setLevel(jsonObject.getString("a"));
                }
                if(!jsonObject.isNull("b")) {
                    // Experience values use getLong, so they may exceed the int range.
                    levelResult.setExp(jsonObject.getLong("b"));
                }
                if(!jsonObject.isNull("c")) {
                    levelResult.setNextExp(jsonObject.getLong("c"));
                }
                levelResult.progressText = JsonUtil.getString(jsonObject, "process");
                if(!jsonObject.isNull("d")) {
                    JSONArray dArr = jsonObject.getJSONArray("d");
                    if(dArr != null && dArr.length() > 0) {
                        ArrayList<LevelRewardItem> rewardList = new ArrayList<>();
                        for(int i = 0; i < dArr.length(); ++i) {
                            LevelRewardItem rewardItem = new LevelRewardItem();
                            JSONObject dItem = dArr.getJSONObject(i);
                            if(dItem != null) {
                                if(!dItem.isNull("d1")) {
                                    rewardItem.setType(dItem.getInt("d1"));
                                }
                                if(!dItem.isNull("d2")) {
                                    rewardItem.setCount(dItem.getInt("d2"));
                                }
                            }
                            rewardList.add(rewardItem);
                        }
                        levelResult.setRewards(rewardList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return levelResult;
        }
        return null;
    }

    /**
     * Shared by getSystemMailList and requestStarMailbox, which fix the type and the star record
     * id. Values are appended to the query as given, without URL encoding.
     */
    private ArrayList<MailboxItem> getMailboxList(String userId, int type, String starRecordId, int page, int pageSize) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_MAILBOX_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&type=" + type + "&star_record_id=" + starRecordId + "&page=" + page + "&page_size=" + pageSize;
        try {
            // Any failure in the request or parsing, runtime exceptions included, becomes a
            // DataException. A null from the parser is returned as is.
            return parseMailboxList(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Returns null for an empty reply or the string code "1". Otherwise "a" is the total, "b" the
     * page, and each "c" element a RecordItem. The record list is set in every non-null result,
     * empty when "c" is missing, so toSongListResponse can iterate it.
     */
    private RecordPage parseRecordPage(String rawData) {
        RecordPage recordPage = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
                    return null;
                }
                recordPage = new RecordPage();
                if(!jsonObject.isNull("a")) {
                    recordPage.setTotal(jsonObject.getInt("a"));
                }
                if(!jsonObject.isNull("b")) {
                    recordPage.setPage(jsonObject.getInt("b"));
                }
                ArrayList<RecordItem> recordList = new ArrayList<>();
                if(!jsonObject.isNull("c")) {
                    JSONArray cArr = jsonObject.getJSONArray("c");
                    if(cArr != null && cArr.length() > 0) {
                        for(int i = 0; i < cArr.length(); ++i) {
                            RecordItem recordItem = new RecordItem();
                            JSONObject cItem = cArr.getJSONObject(i);
                            if(cItem != null) {
                                if(!cItem.isNull("c1")) {
                                    recordItem.setRecordId(cItem.getString("c1"));
                                }
                                if(!cItem.isNull("c2")) {
                                    recordItem.setSongName(cItem.getString("c2"));
                                }
                                if(!cItem.isNull("c3")) {
                                    recordItem.setCoverUrl(cItem.getString("c3"));
                                }
                                if(!cItem.isNull("c4")) {
                                    recordItem.setScore(cItem.getInt("c4"));
                                }
                                if(!cItem.isNull("c5")) {
                                    recordItem.setListenCount(cItem.getInt("c5"));
                                }
                                if(!cItem.isNull("c6")) {
                                    recordItem.setUploadTime(cItem.getString("c6"));
                                }
                                if(!cItem.isNull("c7")) {
                                    // c7 is a flag where only "1" means starred; any other value
                                    // means not starred.
                                    recordItem.setStar("1".equals(cItem.getString("c7")));
                                }
                                if(!cItem.isNull("c8")) {
                                    recordItem.setSingerName(cItem.getString("c8"));
                                }
                            }
                            recordList.add(recordItem);
                        }
                    }
                }
                recordPage.setRecords(recordList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return recordPage;
        }
        return null;
    }

    private UserStarSongResult parseUserStarSongList(String rawData) {
        if(rawData != null && rawData.trim().length() > 0) {
            UserStarSongResult songResult = new UserStarSongResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
                    // A failure code "1" yields an empty result with next page "0" rather than
                    // null, so the star-song screen can render an empty list without a null check.
                    songResult.setNextPage("0");
                    songResult.setItems(new ArrayList<>());
                    return songResult;
                }
                ArrayList<UserStarSongItem> songList = new ArrayList<>();
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            UserStarSongItem songItem = new UserStarSongItem();
                            if(aItem != null) {
                                if(!aItem.isNull("a1")) {
                                    songItem.setRecordId(aItem.getString("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    songItem.setSongName(aItem.getString("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    songItem.setCoverUrl(aItem.getString("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    songItem.setCreateTime(aItem.getString("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    songItem.setSingerName(aItem.getString("a5"));
                                }
                                if(!aItem.isNull("a6")) {
                                    songItem.setVotes(aItem.getInt("a6"));
                                }
                                if(!aItem.isNull("a7")) {
                                    songItem.setRank(aItem.getInt("a7"));
                                }
                                if(!aItem.isNull("a8")) {
                                    songItem.setListenCount(aItem.getInt("a8"));
                                }
                                if(!aItem.isNull("a9")) {
                                    int reward = aItem.getInt("a9");
                                    songItem.setReward(reward);
                                    // A positive reward a9 sets status 1, and zero or negative
                                    // sets status 5. Without a9 the status keeps its default.
                                    if(reward > 0) {
                                        songItem.setStatus(1);
                                    }else {
                                        songItem.setStatus(5);
                                    }
                                }
                            }
                            songList.add(songItem);
                        }
                        // lastId is the record id of the last item. getUserStarSongList's callers
                        // pass it back as last_id to fetch the following page.
                        songResult.setLastId(songList.get(songList.size() - 1).getRecordId());
                    }
                }
                songResult.setItems(songList);
                // "np" is kept as text; when it is absent the next-page value stays unset.
                if(!jsonObject.isNull("np")) {
                    songResult.setNextPage(jsonObject.optString("np"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return songResult;
        }
        return null;
    }

    private byte[] buildExchangeGoldBody(String userId, int diamond, int gold) {
        // Concatenates five integers, each converted by ByteUtil.intToBytes with false as its
        // second argument: platform, channel, user id, diamond and gold. The buffer is sized to
        // their total, so field order alone fixes the layout. Returns null for a blank user id,
        // and exchangeGold then encrypts that null.
        if(userId != null && userId.trim().length() > 0) {
            byte[] platformBytes = ByteUtil.intToBytes(DeviceInfo.getPlatformCode(), false);
            int size = platformBytes.length;
            byte[] channelBytes = ByteUtil.intToBytes(DeviceInfo.getChannelId(), false);
            size += channelBytes.length;
            // The user id string goes through AppUtils.parseIntOrZero before encoding, so the body
            // carries a number, not the text.
            byte[] userIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            size += userIdBytes.length;
            byte[] diamondBytes = ByteUtil.intToBytes(diamond, false);
            size += diamondBytes.length;
            byte[] goldBytes = ByteUtil.intToBytes(gold, false);
            byte[] body = new byte[size + goldBytes.length];
            int offset = 0;
            System.arraycopy(platformBytes, 0, body, offset, platformBytes.length);
            offset += platformBytes.length;
            System.arraycopy(channelBytes, 0, body, offset, channelBytes.length);
            offset += channelBytes.length;
            System.arraycopy(userIdBytes, 0, body, offset, userIdBytes.length);
            offset += userIdBytes.length;
            System.arraycopy(diamondBytes, 0, body, offset, diamondBytes.length);
            offset += diamondBytes.length;
            System.arraycopy(goldBytes, 0, body, offset, goldBytes.length);
            return body;
        }
        return null;
    }

    /**
     * Packs the gift request as binary fields; strings are written as a length followed by their bytes.
     */
    private byte[] buildGiveGiftBody(String userId, String toUserId, String giftId, int giftCount, String roomId,
            String recordId, String flag, String message, int comboCount, String sourceId, String extra,
            int sourceType, String targetId, int batch, String extraData, boolean toAnchor) {
        // The user, receiver, gift, room, flag and record ids must all be non-blank, otherwise the
        // method returns null. giveUserGift substitutes "0" for a blank record id and always
        // passes "0" as the flag, so those two never cause the null.
        if(userId != null && userId.trim().length() > 0 && toUserId != null && toUserId.trim().length() > 0
                && giftId != null && giftId.trim().length() > 0 && roomId != null && roomId.trim().length() > 0
                && flag != null && flag.trim().length() > 0 && giftId.trim().length() > 0 && recordId != null
                && recordId.trim().length() > 0) {
            byte[] platformBytes = ByteUtil.intToBytes(DeviceInfo.getPlatformCode(), false);
            int size = platformBytes.length;
            byte[] userIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            size += userIdBytes.length;
            byte[] toUserIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(toUserId), false);
            size += toUserIdBytes.length;
            byte[] giftIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(giftId), false);
            size += giftIdBytes.length;
            byte[] giftCountBytes = ByteUtil.intToBytes(giftCount, false);
            size += giftCountBytes.length;
            byte[] roomIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(roomId), false);
            size += roomIdBytes.length;
            byte[] recordIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(recordId), false);
            size += recordIdBytes.length;
            // Strings use the platform default charset through getBytes(), and the length prefix
            // counts bytes, not characters. A two-byte character in the flag therefore adds 2 to
            // its prefix.
            byte[] flagBytes = flag.getBytes();
            byte[] flagLengthBytes = ByteUtil.intToBytes(flagBytes.length, false);
            size += flagLengthBytes.length + flagBytes.length;
            byte[] messageBytes;
            byte[] messageLengthBytes;
            // A null or blank message is sent as a zero length with no bytes, so the fields after
            // it still start right after the prefix.
            if(message != null && message.trim().length() > 0) {
                messageBytes = message.getBytes();
                messageLengthBytes = ByteUtil.intToBytes(messageBytes.length, false);
                size += messageLengthBytes.length + messageBytes.length;
            }else {
                messageLengthBytes = ByteUtil.intToBytes(0, false);
                size += messageLengthBytes.length;
                messageBytes = null;
            }
            byte[] comboCountBytes = ByteUtil.intToBytes(comboCount, false);
            size += comboCountBytes.length;
            byte[] sourceIdBytes;
            // The source id is sent only for source type 0; every other type sends 0 in its place.
            if(sourceType == 0 && sourceId != null && sourceId.trim().length() > 0) {
                sourceIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(sourceId), false);
            }else {
                sourceIdBytes = ByteUtil.intToBytes(0, false);
            }
            size += sourceIdBytes.length;
            byte[] extraBytes;
            byte[] extraLengthBytes;
            if(extra != null && extra.trim().length() > 0) {
                extraBytes = extra.getBytes();
                extraLengthBytes = ByteUtil.intToBytes(extraBytes.length, false);
                size += extraLengthBytes.length + extraBytes.length;
            }else {
                extraLengthBytes = ByteUtil.intToBytes(0, false);
                size += extraLengthBytes.length;
                extraBytes = null;
            }
            // The raw source type is translated by toGiftSourceType before it is written; for
            // example, type 0 goes out as 1.
            byte[] sourceTypeBytes = ByteUtil.intToBytes(toGiftSourceType(sourceType), false);
            size += sourceTypeBytes.length;
            byte[] targetIdBytes;
            if(targetId != null && targetId.trim().length() > 0) {
                targetIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(targetId), false);
            }else {
                targetIdBytes = ByteUtil.intToBytes(0, false);
            }
            size += targetIdBytes.length;
            byte[] batchBytes = ByteUtil.intToBytes(batch, false);
            size += batchBytes.length;
            byte[] extraDataBytes;
            byte[] extraDataLengthBytes;
            // Extra data follows the same length-prefix rule as the message and extra strings:
            // absent or blank gives a zero length and no bytes.
            if(extraData != null && extraData.trim().length() > 0) {
                extraDataBytes = extraData.getBytes();
                extraDataLengthBytes = ByteUtil.intToBytes(extraDataBytes.length, false);
                size += extraDataLengthBytes.length + extraDataBytes.length;
            }else {
                extraDataLengthBytes = ByteUtil.intToBytes(0, false);
                size += extraDataLengthBytes.length;
                extraDataBytes = null;
            }
            // one byte for the anchor flag, four for the sync version
            size++;
            byte[] body = new byte[size + 4];
            int offset = 0;
            // Fields are copied in the order their lengths were summed: platform, sender,
            // receiver, gift, count, room, record, flag, message, combo, source id, extra, source
            // type, target, batch, extra data, anchor flag and sync version. Each offset depends
            // on the fields before it, so any field added or moved must change both passes.
            System.arraycopy(platformBytes, 0, body, offset, platformBytes.length);
            offset += platformBytes.length;
            System.arraycopy(userIdBytes, 0, body, offset, userIdBytes.length);
            offset += userIdBytes.length;
            System.arraycopy(toUserIdBytes, 0, body, offset, toUserIdBytes.length);
            offset += toUserIdBytes.length;
            System.arraycopy(giftIdBytes, 0, body, offset, giftIdBytes.length);
            offset += giftIdBytes.length;
            System.arraycopy(giftCountBytes, 0, body, offset, giftCountBytes.length);
            offset += giftCountBytes.length;
            System.arraycopy(roomIdBytes, 0, body, offset, roomIdBytes.length);
            offset += roomIdBytes.length;
            System.arraycopy(recordIdBytes, 0, body, offset, recordIdBytes.length);
            offset += recordIdBytes.length;
            System.arraycopy(flagLengthBytes, 0, body, offset, flagLengthBytes.length);
            offset += flagLengthBytes.length;
            System.arraycopy(flagBytes, 0, body, offset, flagBytes.length);
            offset += flagBytes.length;
            System.arraycopy(messageLengthBytes, 0, body, offset, messageLengthBytes.length);
            offset += messageLengthBytes.length;
            if(messageBytes != null) {
                System.arraycopy(messageBytes, 0, body, offset, messageBytes.length);
                offset += messageBytes.length;
            }
            System.arraycopy(comboCountBytes, 0, body, offset, comboCountBytes.length);
            offset += comboCountBytes.length;
            System.arraycopy(sourceIdBytes, 0, body, offset, sourceIdBytes.length);
            offset += sourceIdBytes.length;
            System.arraycopy(extraLengthBytes, 0, body, offset, extraLengthBytes.length);
            offset += extraLengthBytes.length;
            if(extraBytes != null) {
                System.arraycopy(extraBytes, 0, body, offset, extraBytes.length);
                offset += extraBytes.length;
            }
            System.arraycopy(sourceTypeBytes, 0, body, offset, sourceTypeBytes.length);
            offset += sourceTypeBytes.length;
            System.arraycopy(targetIdBytes, 0, body, offset, targetIdBytes.length);
            offset += targetIdBytes.length;
            System.arraycopy(batchBytes, 0, body, offset, batchBytes.length);
            offset += batchBytes.length;
            System.arraycopy(extraDataLengthBytes, 0, body, offset, extraDataLengthBytes.length);
            offset += extraDataLengthBytes.length;
            if(extraDataBytes != null) {
                System.arraycopy(extraDataBytes, 0, body, offset, extraDataBytes.length);
                offset += extraDataBytes.length;
            }
            // The anchor flag goes through ByteUtil.intToByte, not intToBytes, and the
            // GiftSyncManager version read at build time closes the body.
            byte[] toAnchorBytes = ByteUtil.intToByte(toAnchor ? 1 : 0, false);
            System.arraycopy(toAnchorBytes, 0, body, offset, toAnchorBytes.length);
            offset += toAnchorBytes.length;
            byte[] syncVersionBytes = ByteUtil.intToBytes(GiftSyncManager.Companion.getInstance().getVersion(), false);
            System.arraycopy(syncVersionBytes, 0, body, offset, syncVersionBytes.length);
            return body;
        }
        return null;
    }

    private byte[] buildHonorBody(String userId, String toUserId, String honorId, String message, int count,
            String sourceId, String extra, int sourceType, String targetId, String extraData) {
        // Uses the same length-prefixed string encoding as buildGiveGiftBody but a different
        // order: user, receiver, platform, honour id, message, count, source id, extra, source
        // type and target. Returns null unless the user, receiver and honour ids are all
        // non-blank.
        byte[] extraBytes = null;
        if(userId != null && userId.trim().length() > 0 && toUserId != null && toUserId.trim().length() > 0
                && honorId != null && honorId.trim().length() > 0) {
            byte[] userIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(userId), false);
            int size = userIdBytes.length;
            byte[] toUserIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(toUserId), false);
            size += toUserIdBytes.length;
            byte[] platformBytes = ByteUtil.intToBytes(DeviceInfo.getPlatformCode(), false);
            size += platformBytes.length;
            byte[] honorIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(honorId), false);
            size += honorIdBytes.length;
            byte[] messageBytes;
            byte[] messageLengthBytes;
            if(message != null && message.trim().length() > 0) {
                messageBytes = message.getBytes();
                messageLengthBytes = ByteUtil.intToBytes(messageBytes.length, false);
                size += messageLengthBytes.length + messageBytes.length;
            }else {
                messageLengthBytes = ByteUtil.intToBytes(0, false);
                size += messageLengthBytes.length;
                messageBytes = null;
            }
            byte[] countBytes = ByteUtil.intToBytes(count, false);
            size += countBytes.length;
            byte[] sourceIdBytes;
            // As in the gift body, a source id is sent only for source type 0 and is written as 0
            // otherwise.
            if(sourceType == 0 && sourceId != null && sourceId.trim().length() > 0) {
                sourceIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(sourceId), false);
            }else {
                sourceIdBytes = ByteUtil.intToBytes(0, false);
            }
            size += sourceIdBytes.length;
            byte[] extraLengthBytes;
            if(extra != null && extra.trim().length() > 0) {
                extraBytes = extra.getBytes();
                extraLengthBytes = ByteUtil.intToBytes(extraBytes.length, false);
                // Here the extra bytes are counted inside the branch and the length prefix after
                // it, which gives the same total as the gift builder.
                size += extraBytes.length;
            }else {
                extraLengthBytes = ByteUtil.intToBytes(0, false);
            }
            size += extraLengthBytes.length;
            byte[] sourceTypeBytes = ByteUtil.intToBytes(toGiftSourceType(sourceType), false);
            size += sourceTypeBytes.length;
            byte[] targetIdBytes;
            if(targetId != null && targetId.trim().length() > 0) {
                targetIdBytes = ByteUtil.intToBytes(AppUtils.parseIntOrZero(targetId), false);
            }else {
                targetIdBytes = ByteUtil.intToBytes(0, false);
            }
            // The target id's length is added only when the buffer is allocated; it is the last
            // field copied.
            byte[] body = new byte[size + targetIdBytes.length];
            int offset = 0;
            System.arraycopy(userIdBytes, 0, body, offset, userIdBytes.length);
            offset += userIdBytes.length;
            System.arraycopy(toUserIdBytes, 0, body, offset, toUserIdBytes.length);
            offset += toUserIdBytes.length;
            System.arraycopy(platformBytes, 0, body, offset, platformBytes.length);
            offset += platformBytes.length;
            System.arraycopy(honorIdBytes, 0, body, offset, honorIdBytes.length);
            offset += honorIdBytes.length;
            System.arraycopy(messageLengthBytes, 0, body, offset, messageLengthBytes.length);
            offset += messageLengthBytes.length;
            if(messageBytes != null) {
                System.arraycopy(messageBytes, 0, body, offset, messageBytes.length);
                offset += messageBytes.length;
            }
            System.arraycopy(countBytes, 0, body, offset, countBytes.length);
            offset += countBytes.length;
            System.arraycopy(sourceIdBytes, 0, body, offset, sourceIdBytes.length);
            offset += sourceIdBytes.length;
            System.arraycopy(extraLengthBytes, 0, body, offset, extraLengthBytes.length);
            offset += extraLengthBytes.length;
            if(extraBytes != null) {
                System.arraycopy(extraBytes, 0, body, offset, extraBytes.length);
                offset += extraBytes.length;
            }
            System.arraycopy(sourceTypeBytes, 0, body, offset, sourceTypeBytes.length);
            offset += sourceTypeBytes.length;
            System.arraycopy(targetIdBytes, 0, body, offset, targetIdBytes.length);
            return body;
        }
        return null;
    }

    private void storeWelfareState(int type, int value) {
        // Type 0 stores a gold welfare value for the signed-in user, and any other type stores
        // coin welfare. Example: storeWelfareState(1, 20) sets the coin welfare to 20 for the
        // current user id.
        String userId = UserSession.getInstance().getUserId();
        if(type == 0) {
            MessageManager.getInstance().setGoldWelfare(userId, value);
        }else {
            MessageManager.getInstance().setCoinWelfare(userId, value);
        }
    }

    public StarRecList getStarRecList(String userId, int total) throws NetworkException, DataException {
        // Requests the star recommendation list, sending total as given. Failures other than a
        // missing connection become DataException; a string code "1" or a missing "a" returns
        // null.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_START_REC_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&total=" + total;
        try {
            return parseStarRecList(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public RecordPage getUserRecordList(String userId, int page, int pageSize) throws DataException, NetworkException {
        // Fetches one page of the user's records. requestUserRecordList wraps the result for the
        // record picker, and a refused request comes back as null.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_USER_RECORD_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&page=" + page + "&page_size=" + pageSize;
        try {
            return parseRecordPage(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /** A page of the user's records for the record picker; null when the server refused. */
    public SongListResponse requestUserRecordList(String userId, int page, int pageSize) throws DataException, NetworkException {
        // A null page from a failure code passes through toSongListResponse as null.
        return toSongListResponse(getUserRecordList(userId, page, pageSize));
    }

    /** A page of the user's records whose name matches the word, for the record picker. */
    public SongListResponse searchRecords(String userId, String word, int page, int pageSize) throws DataException, NetworkException {
        return toSongListResponse(searchMyRecList(userId, word, page, pageSize));
    }

    private SongListResponse toSongListResponse(RecordPage recordPage) {
        // Each record becomes one AlbumItem: its id fills both recordId and recId, and its song
        // name fills both recordName and songName. Null input gives null, and a page without
        // records gives an empty response.
        if(recordPage == null) {
            return null;
        }
        ArrayList<AlbumItem> items = new ArrayList<>();
        if(recordPage.getRecords() != null) {
            for(RecordItem record : recordPage.getRecords()) {
                AlbumItem item = new AlbumItem();
                item.setRecordId(record.getRecordId());
                item.setRecId(record.getRecordId());
                item.setRecordName(record.getSongName());
                item.setSongName(record.getSongName());
                item.setSingerName(record.getSingerName());
                item.setImageUrl(record.getCoverUrl());
                item.setTime(record.getUploadTime());
                item.setScore(record.getScore());
                item.setListenCount(record.getListenCount());
                items.add(item);
            }
        }
        return new SongListResponse(items);
    }

    public UserStarSongResult getUserStarSongList(String userId, String lastId) throws DataException, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // A null lastId is sent as "0", which asks for the first page. Later pages pass the lastId
        // from the previous UserStarSongResult.
        String queryLastId = lastId == null ? "0" : lastId;
        String url = UrlConfig.getUrl(ApiEndpoint.GET_USER_STAR_RECORD_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&last_id=" + queryLastId;
        Logger.getInstance().log("getUserStarSongList url = " + url);
        try {
            String response = httpClient.get(url);
            Logger.getInstance().log("getUserStarSongList res = " + response);
            return parseUserStarSongList(response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public int getUserVote() {
        // Returns -1 on any failure. The NetworkException thrown when offline is caught by this
        // same try, as are a non-numeric reply and I/O errors. The reply is a bare integer, not
        // JSON.
        int votes = -1;
        try {
            if(!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if(httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String url = UrlConfig.getUrl(ApiEndpoint.GET_USER_VOTE) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&user_id=" + UserSession.getInstance().getUserId();
            String response = httpClient.get(url);
            if(response != null && response.trim().length() > 0) {
                votes = Integer.parseInt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return votes;
    }

    /**
     * Returns the cached H5 url for the given string resource key, or null once the cache is older than an hour.
     */
    public String getWebUrl(int keyResId) {
        DataCache dataCache = DataCache.instance;
        StorageUtil.ResourcePathsImpl resourcePaths = StorageUtil.resourcePaths;
        String cachedValue;
        // The cache is read only while the file is within the age limit. A missing key, an
        // unreadable cache or a blank value gives null, and refreshWebUrls is what fills the file
        // again.
        if(!dataCache.isExpired(resourcePaths.getWebUrlsPath(), 3600000L)) {
            try {
                String cacheJson = dataCache.readText(resourcePaths.getWebUrlsPath());
                cachedValue = new JSONObject(cacheJson).getString(AppUtils.getStringRes(keyResId));
            } catch (Exception e) {
                cachedValue = null;
            }
        }else {
            cachedValue = null;
        }
        if(cachedValue != null && cachedValue.trim().length() > 0) {
            // Example: a stored "page|1234" returns "page". Cutting at the last '|' keeps any '|'
            // that is part of the url itself.
            return cachedValue.substring(0, cachedValue.lastIndexOf('|'));
        }
        return null;
    }

    public CheckResult giveUserGift(String userId, String toUserId, String giftId, int giftCount, String roomId, String recordId,
            String message, int comboCount, String sourceId, String extra, int sourceType, String targetId, int batch,
            String extraData) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            // The record id falls back to "0" so buildGiveGiftBody's non-blank check passes for
            // gifts not tied to a record.
            String queryRecordId = recordId != null && recordId.trim().length() > 0 ? recordId : "0";
            AnchorInfo anchorInfo = LiveManager.getInstance().getAnchorInfo();
            CheckResult checkResult = null;
            String anchorId;
            // The anchor flag sent in the body is true only when a room anchor is known and its
            // user id equals toUserId.
            if(anchorInfo != null) {
                anchorId = LiveManager.getInstance().getAnchorInfo().getUserId();
            }else {
                anchorId = null;
            }
            // The flag argument is always "0" from here. The binary body is encrypted with
            // KCryptor before posting.
            byte[] body = KCryptor.encrypt(buildGiveGiftBody(userId, toUserId, giftId, giftCount, roomId, queryRecordId, "0",
                    message, comboCount, sourceId, extra, sourceType, targetId, batch, extraData,
                    anchorId != null && anchorId.equals(toUserId)));
            String url = UrlConfig.getLiveUrl(ApiEndpoint.GIVE_USER_GIFT);
            String response = httpClient.postData(url, body);
            Logger.debug("welfare--->>>GiveUserGift3 res:" + response);
            // An empty reply returns null. Any exception, including one from building or parsing,
            // becomes a DataException.
            return response != null && response.trim().length() > 0 ? parseGiveGiftResult(response) : checkResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public CheckResult giveHonor(String userId, String toUserId, String honorId, String message, int count, String sourceId,
            String extra, int sourceType, String targetId, String extraData) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // The honour body is posted exactly as buildHonorBody returns it, without the KCryptor
        // step giveUserGift applies. An empty reply gives null, and other failures become
        // DataException.
        CheckResult checkResult = null;
        try {
            String url = UrlConfig.getLiveUrl(ApiEndpoint.HONOR);
            String response = httpClient.postData(url, buildHonorBody(userId, toUserId, honorId, message, count, sourceId, extra, sourceType, targetId, extraData));
            Logger.debug("welfare--->>>giveHonor res:" + response);
            return response != null && response.trim().length() > 0 ? parseHonorResult(response) : checkResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public CheckResult googlePayAddDiamond(PayOrder payOrder) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        CheckResult checkResult = null;
        try {
            // The purchase fields are sent as one JSON object encrypted with KCryptor. The reply
            // is read by parseGoldPayResult with its errcode and msg keys, and an empty reply
            // gives null.
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", payOrder.getUserId());
            params.put("pId", payOrder.getProductId());
            params.put("orderId", payOrder.getOrderId());
            params.put("token", payOrder.getToken());
            params.put("signature", payOrder.getSignature());
            params.put("date", payOrder.getDate());
            String response = httpClient.post(UrlConfig.getUrl(ApiEndpoint.GOOGLE_PAY_ADD_DIAMOND), KCryptor.encrypt(JsonUtil.toJsonString(params).getBytes()));
            return response != null && response.trim().length() > 0 ? parseGoldPayResult(response) : checkResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public void refreshWebUrls() {
        // Fetches both url types only when the shared cache is older than an hour, the same window
        // getWebUrl applies. The two requests run one after the other on the calling thread.
        if(DataCache.instance.isExpired(StorageUtil.resourcePaths.getWebUrlsPath(), 3600000L)) {
            requestWebUrl(1);
            requestWebUrl(2);
        }
    }

    public RewardResult parseAllMailboxReward(String rawData) {
        // Public so a cached reply can be parsed directly; returns null for an empty reply or the
        // string code "1". An "a" array that is present but empty yields one default entry,
        // RewardEntry(3, 0), while a missing "a" yields a result with no items. JsonUtil reads a1
        // and a2, so missing fields do not throw.
        RewardResult result = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.get("o"))) {
                    return null;
                }
                result = new RewardResult();
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    ArrayList<RewardEntry> entryList = new ArrayList<>();
                    if(aArr != null && aArr.length() > 0) {
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                RewardEntry entry = new RewardEntry();
                                entry.setId(JsonUtil.getInt(aItem, "a1"));
                                entry.setValue(JsonUtil.getInt(aItem, "a2"));
                                entryList.add(entry);
                            }
                        }
                        result.setItems(entryList);
                    }else {
                        ArrayList<RewardEntry> defaultList = new ArrayList<>();
                        defaultList.add(new RewardEntry(3, 0));
                        result.setItems(defaultList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    public ArrayList<GiftInfo> parseGiftList(String rawData) {
        // Builds the gift catalogue. Categories from "e" are read first because each gift in "a"
        // is tagged against them, with its position in the hot, VIP and luxury lists becoming a
        // 1-based index. Every GiftInfo gets the same class list, and GiftSoundManager is updated
        // for each gift as it is parsed. Returns null when "a" is missing or empty or the string
        // code is "1".
        ArrayList<GiftInfo> giftList = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                // hasUnread is written before the failure check, so even an error reply changes
                // it.
                hasUnread = JsonUtil.getInt(jsonObject, "n") == 1;
                if(!jsonObject.isNull("o") && "1".equals(jsonObject.getString("o"))) {
                    return null;
                }
                if(!jsonObject.isNull("d")) {
                    jsonObject.getInt("d");
                }
                Logger.debug("\u89e3\u6790\u793c\u7269\u5217\u8868");
                List<String> luxuryGiftIds = new ArrayList<>();
                List<String> hotGiftIds = new ArrayList<>();
                List<String> vipGiftIds = new ArrayList<>();
                ArrayList<GiftClassInfo> classList = new ArrayList<>();
                if(!jsonObject.isNull("e")) {
                    JSONArray eArr = jsonObject.getJSONArray("e");
                    if(eArr != null && eArr.length() > 0) {
                        for(int i = 0; i < eArr.length(); ++i) {
                            JSONObject eItem = eArr.getJSONObject(i);
                            if(eItem != null) {
                                GiftClassInfo classInfo = new GiftClassInfo();
                                String className = eItem.optString("e1");
                                String giftIds = eItem.optString("e2");
                                int sort = eItem.optInt("e3");
                                // Example: e2 = "12|7|30" splits into three ids. If e1 names the
                                // hot class, gift "7" gets hot type 1 and hotIndex 2. split always
                                // returns at least one element, so an empty e2 gives a one-element
                                // list holding an empty id.
                                String[] idArray = giftIds.split("\\|");
                                if(idArray != null && idArray.length > 0) {
                                    classInfo.setGiftIds(Arrays.asList(idArray));
                                    // Class names are matched against three fixed literals, two
                                    // escaped strings and "VIP". A class name the server changes
                                    // no longer tags any gift, though the class itself is still
                                    // listed.
                                    if("\u70ed\u95e8".equals(className)) {
                                        hotGiftIds = Arrays.asList(idArray);
                                    }else if("\u8c6a\u534e".equals(className)) {
                                        luxuryGiftIds = Arrays.asList(idArray);
                                    }else if("VIP".equals(className)) {
                                        vipGiftIds = Arrays.asList(idArray);
                                    }
                                }
                                classInfo.setName(className);
                                classInfo.setSort(sort);
                                classList.add(classInfo);
                            }
                        }
                    }
                }
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        giftList = new ArrayList<>();
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                GiftInfo giftInfo = new GiftInfo();
                                if(!aItem.isNull("a1")) {
                                    String giftId = aItem.optString("a1");
                                    giftInfo.setGiftId(giftId);
                                    // The search is linear for each gift and each list, and the
                                    // first match wins, so a duplicated id keeps the lower index.
                                    for(int j = 0; j < hotGiftIds.size(); ++j) {
                                        String id = hotGiftIds.get(j);
                                        if(id != null && id.equals(giftId)) {
                                            giftInfo.setHotType(1);
                                            giftInfo.hotIndex = j + 1;
                                            break;
                                        }
                                    }
                                    for(int j = 0; j < vipGiftIds.size(); ++j) {
                                        String id = vipGiftIds.get(j);
                                        if(id != null && id.equals(giftId)) {
                                            giftInfo.setGiftType(2);
                                            giftInfo.vipIndex = j + 1;
                                            break;
                                        }
                                    }
                                    for(int j = 0; j < luxuryGiftIds.size(); ++j) {
                                        String id = luxuryGiftIds.get(j);
                                        if(id != null && id.equals(giftId)) {
                                            giftInfo.setLuxury(true);
                                            giftInfo.luxuryIndex = j + 1;
                                            break;
                                        }
                                    }
                                }
                                if(!aItem.isNull("a2")) {
                                    giftInfo.setName(aItem.getString("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    giftInfo.setIcon(aItem.getString("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    giftInfo.setPrice(aItem.getInt("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    giftInfo.setUnit(aItem.getString("a5"));
                                }
                                if(!aItem.isNull("a6")) {
                                    giftInfo.setCategory(aItem.getInt("a6"));
                                }
                                if(!aItem.isNull("a7")) {
                                    giftInfo.setAnimUrl(aItem.getString("a7"));
                                }
                                if(!aItem.isNull("a8")) {
                                    giftInfo.setDesc(aItem.getString("a8"));
                                }
                                if(!aItem.isNull("a9")) {
                                    giftInfo.setTag(aItem.getString("a9"));
                                }
                                if(!aItem.isNull("a18")) {
                                    giftInfo.sortOrder = aItem.optInt("a18");
                                }
                                if(!aItem.isNull("a19")) {
                                    giftInfo.setLevelLimit(aItem.optInt("a19"));
                                }
                                if(!aItem.isNull("a20")) {
                                    giftInfo.setVipLimit(aItem.optInt("a20"));
                                }
                                if(!aItem.isNull("a21")) {
                                    giftInfo.setCornerUrl(aItem.optString("a21"));
                                }
                                if(!aItem.isNull("a22")) {
                                    giftInfo.setComboCount(aItem.optInt("a22"));
                                }
                                if(!aItem.isNull("a23")) {
                                    giftInfo.setShowType(aItem.optInt("a23"));
                                }
                                // The remaining media fields use JsonUtil without isNull guards,
                                // so missing keys take JsonUtil's defaults.
                                giftInfo.setEffectUrl(JsonUtil.getString(aItem, "a10"));
                                giftInfo.soundUrl = JsonUtil.getString(aItem, "a24");
                                giftInfo.soundVersion = JsonUtil.getInt(aItem, "a25");
                                giftInfo.effectWidth = JsonUtil.getInt(aItem, "a26");
                                giftInfo.effectHeight = JsonUtil.getInt(aItem, "a27");
                                giftInfo.effectDuration = JsonUtil.getInt(aItem, "a28");
                                giftInfo.badgeUrl = JsonUtil.getString(aItem, "a29");
                                // Side effect: the shared sound manager is told the gift's sound
                                // url and version for every parsed gift, even when the caller
                                // later discards the list.
                                GiftSoundManager.Companion.getInstance().updateGift(giftInfo.getGiftId(), giftInfo.soundUrl, giftInfo.soundVersion);
                                giftInfo.setGiftType(JsonUtil.getInt(aItem, "a11"));
                                // Pack fields are read only for gift type 1, taken from "a11" just
                                // above. The pack name a13 is passed through URLDecoder.decode
                                // before it is stored.
                                if(giftInfo.getGiftType() == 1) {
                                    giftInfo.setPackCount(JsonUtil.getInt(aItem, "a12"));
                                    giftInfo.setPackName(URLDecoder.decode(JsonUtil.getString(aItem, "a13")));
                                    giftInfo.setPackPrice(JsonUtil.getInt(aItem, "a14"));
                                    giftInfo.setPackOriginPrice(JsonUtil.getInt(aItem, "a15"));
                                    giftInfo.setPackIcon(JsonUtil.getString(aItem, "a16"));
                                }
                                giftInfo.setClasses(classList);
                                giftList.add(giftInfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return giftList;
    }

    public BuyVoteResult buyVote(String userId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Sends the user id as given. Failures become DataException, and the parsed result is
        // returned whatever its result code.
        String url = UrlConfig.getUrl(ApiEndpoint.BUY_VOTE) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId;
        try {
            return parseVoteResult(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public MeInfo parseMeInfo(String rawData) {
        // Public so cached profile text can be parsed again. Returns null for an empty reply or
        // the string code "1". Numeric profile fields arrive as strings and go through
        // Integer.parseInt or Long.parseLong, whose NumberFormatException is not caught here. The
        // method also writes the headDressManageUrl preference as it parses.
        if(rawData != null && rawData.trim().length() > 0) {
            Logger.getInstance().log("parserMeInfo = " + rawData);
            MeInfo userInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    if("1".equals(jsonObject.get("o"))) {
                        return null;
                    }
                }

                userInfo = new MeInfo();

                if(!jsonObject.isNull("a")) {
                    String userId = jsonObject.getString("a");
                    userInfo.setUserId(userId);
                }
                if(!jsonObject.isNull("b")) {
                    String nickname = jsonObject.getString("b");
                    userInfo.setNickName(nickname);
                }
                if(!jsonObject.isNull("v")) {
                    String avatarUrl = jsonObject.getString("v");
                    userInfo.setAvatarUrl(avatarUrl);
                }
                if(!jsonObject.isNull("d")) {
                    String city = jsonObject.getString("d");
                    userInfo.setCity(city);
                }
                if(!jsonObject.isNull("e")) {
                    String signature = jsonObject.getString("e");
                    userInfo.setSignature(signature);
                }
                if(!jsonObject.isNull("r")) {
                    int level = Integer.parseInt(jsonObject.getString("r"));
                    userInfo.setLevel(level);
                }
                if(!jsonObject.isNull("s")) {
                    int coin = Integer.parseInt(jsonObject.getString("s"));
                    userInfo.setCoinCount(coin);
                }
                if(!jsonObject.isNull("t")) {
                    int vipType = Integer.parseInt(jsonObject.getString("t"));
                    // Any non-zero "t" marks the user as VIP.
                    userInfo.setVip(vipType != 0);
                }
                if(!jsonObject.isNull("w")) {
                    long expireTime = Long.parseLong(jsonObject.getString("w"));
                    userInfo.setExpireTime(expireTime);
                }
                if(!jsonObject.isNull("x")) {
                    long lastTime = Long.parseLong(jsonObject.getString("x"));
                    userInfo.setLastTime(lastTime);
                }
                String process = JsonUtil.getString(jsonObject, "process");
                userInfo.process = process;
                if(!jsonObject.isNull("headDress")) {
                    String headDress = jsonObject.optString("headDress");
                    userInfo.headDress = headDress;
                }

                int headDressType = JsonUtil.getInt(jsonObject, "headDressType");
                userInfo.headDressType = headDressType;

                if(!jsonObject.isNull("y")) {
                    JSONArray yArr = jsonObject.getJSONArray("y");
                    if(yArr != null && yArr.length() > 0) {
                        String rankText = "";

                        // Ranks are numbered by array position, so if the second entry lacks y1
                        // the text jumps from 1 to 3. Example: entries A and B give "1.A\n2.B\n".
                        for(int i = 0; i < yArr.length(); ++i) {
                            JSONObject yItem = yArr.getJSONObject(i);
                            if(!yItem.isNull("y1")) {
                                String prestige = yItem.getString("y1");
                                rankText += (i+1)+"."+prestige+"\n";
                            }
                        }
                        userInfo.setRankText(rankText);
                    }
                }

                if(!jsonObject.isNull("z")) {
                    // "z" equal to "0" sets the self flag true; any other value sets it false.
                    boolean zVal = "0".equals(jsonObject.getString("z"));
                    userInfo.setSelfFlag(zVal);
                }

                if(!jsonObject.isNull("aa")) {
                    String aa = jsonObject.getString("aa");
                    userInfo.setAa(aa);
                }
                if(!jsonObject.isNull("ab")) {
                    String ab = jsonObject.getString("ab");
                    userInfo.setAb(ab);
                }
                if(!jsonObject.isNull("ac")) {
                    String ac = jsonObject.getString("ac");
                    userInfo.setAc(ac);
                }

                String ad = JsonUtil.getString(jsonObject, "ad");
                userInfo.setAd(ad);

                String vipLevel = userInfo.getVipLevel();
                AppUtils.currentClipboardText = vipLevel;

                String ae = JsonUtil.getString(jsonObject, "ae");
                userInfo.setAe(ae);
                userInfo.familyName = JsonUtil.getString(jsonObject, "familyName");
                userInfo.setFamilyAvatar(JsonUtil.getString(jsonObject, "familyAvatar"));

                String vipStoreUrl = JsonUtil.getString(jsonObject, "vipStoreUrl");
                userInfo.vipStoreUrl = vipStoreUrl;

                if(!jsonObject.isNull("af")) {
                    JSONArray afArr = jsonObject.getJSONArray("af");
                    if(afArr != null && afArr.length() > 0) {
                        ArrayList<OrderItem> orderItemList = new ArrayList<>();

                        for(int i = 0; i < afArr.length(); ++i) {
                            JSONObject afItem = afArr.getJSONObject(i);
                            if(afItem != null) {
                                OrderItem orderItem = new OrderItem();
                                orderItem.name = JsonUtil.getString(afItem, "af1");
                                orderItem.icon = JsonUtil.getString(afItem, "af2");
                                orderItem.url = JsonUtil.getString(afItem, "af3");
                                int type = JsonUtil.getInt(afItem, "af4");
                                orderItem.type = type;
                                orderItemList.add(orderItem);
                            }
                            userInfo.setOrderItems(orderItemList);
                        }
                    }
                }
                if(!jsonObject.isNull("task")) {
                    String task = jsonObject.getString("task");
                    userInfo.setTask(task);
                }

                String aj = JsonUtil.getString(jsonObject, "aj");
                userInfo.setAjUrl(aj);

                String cv = JsonUtil.getString(jsonObject, "cv");
                userInfo.setCvUrl(cv);

                String fj = JsonUtil.getString(jsonObject, "fj");
                userInfo.setFjUrl(fj);

                String agUrlStr = JsonUtil.getString(jsonObject, "ag");
                userInfo.agUrl = agUrlStr;

                int ahVal = JsonUtil.getInt(jsonObject, "ah");
                userInfo.ahValue = ahVal;

                // The preference follows the latest reply: a present url is stored and a missing
                // one removes any old value.
                String headDressUrl = JsonUtil.getString(jsonObject, "headDressUrl");
                if(headDressUrl != null) {
                    Prefs.putString("headDressManageUrl", headDressUrl);
                }else {
                    Prefs.remove("headDressManageUrl");
                }

                // Relations are appended to the list MeInfo already holds. Each entry reads r1
                // (user id), r2 (nickname), r4 (avatar) and r5 (relation) through JsonUtil.
                JSONArray relationArry = JsonUtil.getArray(jsonObject, "relations");
                if(relationArry != null) {
                    for(int i=0; i<relationArry.length(); i++) {
                        JSONObject relationItem = relationArry.getJSONObject(i);
                        RelationUserItem item = new RelationUserItem();
                        String r1 = JsonUtil.getString(relationItem, "r1");
                        item.userId = r1;
                        String r5 = JsonUtil.getString(relationItem, "r5");
                        item.relation = r5;
                        String r2 = JsonUtil.getString(relationItem, "r2");
                        item.nickName = r2;
                        String r4 = JsonUtil.getString(relationItem, "r4");
                        item.avatar = r4;
                        userInfo.relations.add(item);
                    }
                }
                // The redirect is taken only when both r_2 and r_2_cmd are present, so a redirect
                // type is never set without its command.
                if(!jsonObject.isNull("r_2")) {
                    if(!jsonObject.isNull("r_2_cmd")) {
                        int type = jsonObject.getInt("r_2");
                        userInfo.redirectType = type;

                        String cmd = jsonObject.getString("r_2_cmd");
                        userInfo.redirectCmd = cmd;
                    }
                }

                String rewardPecent = JsonUtil.getString(jsonObject, "rpr");
                userInfo.rewardPercent = rewardPecent;

                String rewardLabel = JsonUtil.getString(jsonObject, "rl");
                userInfo.rewardLabel = rewardLabel;

                // Width and height are read as floats; missing keys get JsonUtil's default.
                userInfo.rewardWidth = JsonUtil.getFloat(jsonObject, "rw");

                userInfo.rewardHeight = JsonUtil.getFloat(jsonObject, "rh");

                String tips = JsonUtil.getString(jsonObject, "tips");
                userInfo.tips = tips;

                String mevTitle = JsonUtil.getString(jsonObject, "mevTitle");
                userInfo.mevTitle = mevTitle;
                String mev = JsonUtil.getString(jsonObject, "mev");
                userInfo.mev = mev;
                String mevUrl = JsonUtil.getString(jsonObject, "mevUrl");
                userInfo.mevUrl = mevUrl;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfo;
        }

        return null;
    }

    public void release(){
        // Closes the shared client through close2 when one exists.
        HttpClientUtil client = this.httpClient;
        if(client != null){
            client.close2();
        }
    }

    public ConsumeResult consumeDiamondCoin(int diamond, int coin) throws NetworkException {
        // Makes two requests: it fetches the pay secret first, then posts the consume call
        // carrying it as verify_code. After the connectivity check it returns null when the secret
        // is blank, the reply is empty or any step fails. getPaySecret's own exceptions are caught
        // by this try as well.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        ConsumeResult consumeResult = null;
        try {
            String verifyCode = getPaySecret();
            if(verifyCode == null || verifyCode.trim().length() <= 0) {
                return null;
            }
            String url = UrlConfig.getLiveUrl(ApiEndpoint.CONSUME_DINAMOND_COIN) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&user_id=" + UserSession.getInstance().getUserId() + "&version=" + DeviceInfo.getVersionCode() + "&diamond=" + diamond + "&coin=" + coin
                    + "&verify_code=" + verifyCode;
            String response = httpClient.postUrl(url);
            if(response != null && response.trim().length() > 0) {
                consumeResult = parseConsumeResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return consumeResult;
    }

    public CheckResult buyCoinByDiamond(int coin, String verifyCode) throws DataException, NetworkException {
        // The form parameters are encrypted with AppUtils.encryptBytes. The reply is decrypted and
        // parsed only when KCryptor recognises it as encrypted, so a plain-text reply gives null.
        // Other failures become DataException.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + UserSession.getInstance().getUserId() + "&coin=" + coin
                + "&verify_code=" + verifyCode;
        String url = UrlConfig.getUrl(ApiEndpoint.BUY_COIN_BY_DIAMOND);
        CheckResult checkResult = null;
        try {
            byte[] responseBytes = httpClient.postForBytes(url, AppUtils.encryptBytes(params));
            if(responseBytes != null && KCryptor.isEncrypted(responseBytes)) {
                byte[] decrypted = KCryptor.decrypt(responseBytes);
                String response = new String(decrypted, StandardCharsets.UTF_8);
                if(response.trim().length() > 0) {
                    checkResult = parseCoinResult(response);
                }
            }
            return checkResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public ExchangeResult exchangeGold(int diamond, int gold) throws NetworkException {
        // Non-positive diamond or gold returns null before any connectivity check. The binary body
        // is encrypted with KCryptor, and any failure after the check yields null instead of an
        // exception.
        ExchangeResult result = null;
        if(diamond > 0 && gold > 0) {
            if(!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if(httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                result = parseExchangeGoldResult(httpClient.post(UrlConfig.getLiveUrl(ApiEndpoint.EXCH_GOLD),
                        KCryptor.encrypt(buildExchangeGoldBody(UserSession.getInstance().getUserId(), diamond, gold))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    public PosterResult parsePosterList(String rawData) {
        // Any code other than "0" returns null. Posters are set only when "a" has elements, and
        // getPosterList checks that before caching the reply; "b" and "c" become the title and
        // description.
        PosterResult posterResult = null;
        if(rawData != null && rawData.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o") && !"0".equals(jsonObject.getString("o"))) {
                    return null;
                }
                posterResult = new PosterResult();
                if(!jsonObject.isNull("a")) {
                    JSONArray aArr = jsonObject.getJSONArray("a");
                    if(aArr != null && aArr.length() > 0) {
                        ArrayList<PosterItem> posterList = new ArrayList<>();
                        for(int i = 0; i < aArr.length(); ++i) {
                            JSONObject aItem = aArr.getJSONObject(i);
                            if(aItem != null) {
                                PosterItem posterItem = new PosterItem();
                                if(!aItem.isNull("a1")) {
                                    posterItem.setId(aItem.getString("a1"));
                                }
                                if(!aItem.isNull("a2")) {
                                    posterItem.setPrice(aItem.getInt("a2"));
                                }
                                if(!aItem.isNull("a3")) {
                                    posterItem.setCount(aItem.getInt("a3"));
                                }
                                if(!aItem.isNull("a4")) {
                                    posterItem.setName(aItem.getString("a4"));
                                }
                                if(!aItem.isNull("a5")) {
                                    posterItem.setIconUrl(aItem.getString("a5"));
                                }
                                if(!aItem.isNull("a6")) {
                                    posterItem.setType(aItem.getInt("a6"));
                                }
                                if(!aItem.isNull("a7")) {
                                    posterItem.setTag(aItem.optString("a7"));
                                }
                                posterList.add(posterItem);
                            }
                        }
                        posterResult.setPosters(posterList);
                    }
                }
                if(!jsonObject.isNull("b")) {
                    posterResult.setTitle(jsonObject.optString("b"));
                }
                if(!jsonObject.isNull("c")) {
                    posterResult.setDesc(jsonObject.optString("c"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return posterResult;
        }
        return null;
    }

    public TaskResult getTaskList() throws NetworkException, DataException {
        // Sends the version name and the signed-in user's id. Failures become DataException
        // without being logged, and a string code "1" returns null.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_TASK_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&version="
                + DeviceInfo.getVersionName() + "&user_id=" + UserSession.getInstance().getUserId();
        try {
            return parseTaskList(httpClient.get(url));
        } catch (Exception e) {
            throw new DataException();
        }
    }

    public ArrayList<RewardItem> receiveAllStarReward(String userId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.RECIVE_ALL_STAR_REWARD);
        // The form text, with the key userId, is encrypted with KCryptor and posted. The reply is
        // parsed by parseMyRewardList.
        String params = "platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&userId=" + userId;
        try {
            String response = httpClient.post(url, KCryptor.encrypt(params.getBytes()));
            Logger.getInstance().log("getUserStarSongList res = " + response);
            return parseMyRewardList(response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public EnjoyInfo getUserEnjoyInfo() throws NetworkException {
        // Reads the honour quota for the signed-in user: a1 is the count and a2 the total. After
        // the connectivity check, an empty reply or any failure returns null.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "userId=" + UserSession.getInstance().getUserId();
        try {
            String url = UrlConfig.getLiveUrl(ApiEndpoint.GET_USER_ENJOY_INFO);
            String response = httpClient.get(url + "?" + params);
            if(response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                EnjoyInfo enjoyInfo = new EnjoyInfo();
                enjoyInfo.setEnjoyCount(JsonUtil.getInt(jsonObject, "a1"));
                enjoyInfo.setEnjoyTotal(JsonUtil.getInt(jsonObject, "a2"));
                return enjoyInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getDiamond(String userId) {
        // Skips the connectivity check the other requests make. Returns -1 when the request fails
        // or the reply is not a plain integer; a null reply is not parsed and also leaves -1.
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_DIAMOND) + "?user_id=" + userId + "&platform=" + DeviceInfo.getPlatformCode();
        int diamond = -1;
        try {
            String response = httpClient.get(url);
            if(response != null) {
                diamond = Integer.parseInt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diamond;
    }

    public Object[] getFreeGiftCount(String userId) throws NetworkException, DataException {
        // Queries by userId only. An empty reply gives null, and other failures become
        // DataException.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getLiveUrl(ApiEndpoint.GET_FREEGIFTCOUNT) + "?userId=" + userId;
        Object[] resultAry = null;
        try {
            String response = httpClient.get(url);
            Logger.debug("welfare--->>>GetFreeGiftCount res:" + response);
            return response != null && response.trim().length() > 0 ? parseFreeGiftCount(response) : resultAry;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Refreshes the signed-in user's welfare from the free-gift count reply, whose "b" count is the
     * coin welfare (as in the honour reply); nothing is stored when no one is signed in or the
     * request fails. Runs on a background thread.
     */
    public void refreshWelfareCache() {
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.trim().length() == 0 || !UserSession.getInstance().isLoggedIn()) {
            return;
        }
        try {
            Object[] counts = getFreeGiftCount(userId);
            // Integer.valueOf(0).equals guards against a null slot. The >= 0 test relies on slot 3
            // defaulting to -1, so a reply without "b" leaves the stored welfare unchanged.
            if (counts != null && Integer.valueOf(0).equals(counts[0]) && ((Integer) counts[3]) >= 0) {
                storeWelfareState(1, (Integer) counts[3]);
            }
        } catch (NetworkException | DataException e) {
            e.printStackTrace();
        }
    }

    public StartStarResult parseStartStarSong(String rawData) {
        // Any non-empty reply yields a result. JSON errors are swallowed, so callers check
        // getResult. "o" is read as text and then parsed as an integer.
        if(rawData != null && rawData.trim().length() > 0) {
            StartStarResult startResult = new StartStarResult();
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if(!jsonObject.isNull("o")) {
                    startResult.setResult(Integer.parseInt(jsonObject.optString("o")));
                }
                if(!jsonObject.isNull("m")) {
                    startResult.setMessage(jsonObject.optString("m"));
                }
                if(!jsonObject.isNull("c")) {
                    startResult.setContent(jsonObject.optString("c"));
                }
                if(!jsonObject.isNull("d")) {
                    startResult.setDetail(jsonObject.optString("d"));
                }
            } catch (JSONException e) {}
            return startResult;
        }
        return null;
    }

    public Object getUserGift(int page, int pageSize, String userId) throws DataException, NetworkException {
        // Returns either the server's error text (a String) or a UserGiftResult, so callers must
        // check the type before casting.
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getLiveUrl(ApiEndpoint.GET_USER_GIFT) + "?user_id=" + userId + "&platform=" + DeviceInfo.getPlatformCode() + "&page=" + page
                + "&page_size=" + pageSize;
        try {
            return parseUserGiftList(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public ArrayList<GiftInfo> getGiftList(String cacheKey, int source, String roomId) throws DataException, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String userId = UserSession.getInstance().getUserId();
        // room_id is added only for a non-blank roomId; page and page_size are always 0.
        String url = roomId != null && roomId.trim().length() > 0
                ? UrlConfig.getLiveUrl(ApiEndpoint.GET_GIFT_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&page=0&page_size=0&user_id=" + userId
                + "&source=" + source + "&room_id=" + roomId + "&version=" + DeviceInfo.getVersionName()
                : UrlConfig.getLiveUrl(ApiEndpoint.GET_GIFT_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&page=0&page_size=0&user_id=" + userId
                + "&source=" + source + "&version=" + DeviceInfo.getVersionName();
        try {
            String response = httpClient.get(url);
            ArrayList<GiftInfo> giftList = parseGiftList(response);
            // The raw reply is written under cacheKey only when it parsed into a non-empty list,
            // so an error reply never replaces a good cached catalogue. A null cacheKey skips
            // caching.
            if(giftList != null && giftList.size() > 0 && cacheKey != null) {
                DataCache.instance.writeText(cacheKey, response);
            }
            return giftList;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public PayInfo getMulSongPayInfo(int count, String songId, String songName) throws NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        PayInfo payInfo = null;
        try {
            String url = UrlConfig.getLiveUrl(ApiEndpoint.LIVE_MUL_SONG_PAY_INFO) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                    + "&user_id=" + UserSession.getInstance().getUserId() + "&version=" + DeviceInfo.getVersionCode() + "&count=" + count + "&song_id=" + songId
                    + "&song_name=" + URLEncoder.encode(songName, "UTF-8");
            String response = httpClient.postUrl(url);
            if(response != null && response.trim().length() > 0) {
                payInfo = parseMulSongPayInfo(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payInfo;
    }

    public MeInfo getMeInfo(String userId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId + "&imei=" + DeviceInfo.getSignature();
        String url = UrlConfig.getUrl(ApiEndpoint.GET_ME_INFO);
        MeInfo meInfo = null;
        try {
            byte[] responseBytes = httpClient.postForBytes(url, AppUtils.encryptBytes(params));
            // Only encrypted replies are used. They are decrypted as UTF-8, parsed, and the text
            // is cached at getMeInfoPath whenever it is non-empty, even if parseMeInfo returned
            // null. An unencrypted reply returns null.
            if(responseBytes != null && KCryptor.isEncrypted(responseBytes)) {
                byte[] decrypted = KCryptor.decrypt(responseBytes);
                String response = new String(decrypted, StandardCharsets.UTF_8);
                Logger.debug("welfare--->>>getMeInfo res:" + response);
                meInfo = parseMeInfo(response);
                if(response.length() > 0) {
                    DataCache.instance.writeText(StorageUtil.resourcePaths.getMeInfoPath(), response);
                }
            }
            return meInfo;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Returns the server message when the request failed, else the parsed rank info.
     */
    public Object getMeRankInfo(String userId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String params = "userId=" + userId;
        String url = UrlConfig.getUrl(ApiEndpoint.GET_ME_RANK_INFO);
        PlayerConfig rankInfo = null;
        try {
            byte[] responseBytes = httpClient.postForBytes(url, AppUtils.encryptBytes(params));
            if(responseBytes != null) {
                // Unlike getMeInfo, this accepts an encrypted or a plain reply.
                byte[] plainBytes = KCryptor.isEncrypted(responseBytes) ? KCryptor.decrypt(responseBytes) : responseBytes;
                String response = new String(plainBytes, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-zero "o" returns the "m" text instead of a PlayerConfig, which
                // is why the return type is Object.
                if(jsonObject.isNull("o") || jsonObject.getInt("o") != 0) {
                    return JsonUtil.getString(jsonObject, "m");
                }
                rankInfo = new PlayerConfig();
                rankInfo.parse(jsonObject);
            }
            return rankInfo;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    public RewardResult receiveAllMailboxReward(String userId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        try {
            // The body is the plain form text uId=<id>, posted without encryption.
            // parseAllMailboxReward fills in a default entry when the list comes back empty.
            return parseAllMailboxReward(httpClient.post(UrlConfig.getUrl(ApiEndpoint.RECEIVE_ALL_MAIL_BOX_REWARD), ("uId=" + userId).getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    /**
     * Fetches the unread message counts; a cached response is reused for 30 seconds.
     */
    public KtvNoteStatus getMsgCount(String commentId, String fansId, String lastId, String messageId, String lastFamilyMsgId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        // Null ids are sent as "0", so a first call with nothing known yet still forms a valid
        // query.
        if(commentId == null) {
            commentId = "0";
        }
        if(fansId == null) {
            fansId = "0";
        }
        if(lastId == null) {
            lastId = "0";
        }
        if(messageId == null) {
            messageId = "0";
        }
        if(lastFamilyMsgId == null) {
            lastFamilyMsgId = "0";
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_MSG_COUNT) + "?platform=" + DeviceInfo.getPlatformCode() + "&user_id=" + UserSession.getInstance().getUserId()
                + "&comment_id=" + commentId + "&fans_id=" + fansId + "&last_id=" + lastId + "&message_id=" + messageId
                + "&last_family_msg_id=" + lastFamilyMsgId;
        try {
            String cachePath = StorageUtil.resourcePaths.getMsgCountPath();
            DataCache dataCache = DataCache.instance;
            String response;
            // The reply cache at getMsgCountPath is shared across calls. When it has expired,
            // AppUtils.onMsgCountRefresh runs, a new request is made and its reply overwrites the
            // cache. Otherwise the cached text is parsed with no request, even though the url was
            // built.
            if(dataCache.isExpired(cachePath, 30000L)) {
                AppUtils.onMsgCountRefresh();
                response = httpClient.get(url);
                // A null reply is passed to writeText as is, and parseUserNote returns null for
                // it.
                dataCache.writeText(cachePath, response);
            }else {
                response = dataCache.readText(cachePath);
            }
            return parseUserNote(response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public RewardResult receiveMailboxReward(String userId, String mailboxId, int type) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Sends the mailbox id and type as given. Failures become DataException, and a string code
        // "1" returns null.
        String url = UrlConfig.getUrl(ApiEndpoint.REC_MAILBOX_REAWORD) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&mailbox_id=" + mailboxId + "&type=" + type;
        try {
            return parseMailboxRewardResult(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public RecordPage searchMyRecList(String userId, String word, int page, int pageSize) throws DataException, NetworkException {
        // A blank word returns null with no request and no connectivity check. The word is
        // URL-encoded as UTF-8, and the other values are appended as given.
        if(word != null && word.trim().length() > 0) {
            if(!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if(httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            try {
                String url = UrlConfig.getUrl(ApiEndpoint.SEARACH_MY_REC_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                        + "&user_id=" + userId + "&word=" + URLEncoder.encode(word, "UTF-8") + "&page=" + page + "&page_size="
                        + pageSize;
                return parseRecordPage(httpClient.get(url));
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataException();
            }
        }
        return null;
    }

    public int sendThanksMail(String sendUserId, String recUserId, String id) throws NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.SEND_THANKS_MAIL) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&send_user_id=" + sendUserId + "&rec_user_id=" + recUserId + "&id=" + id;
        // Returns the server's "o" code, or 1 for an empty reply or any failure after the
        // connectivity check.
        int code = 1;
        try {
            String response = httpClient.get(url);
            if(response != null && response.trim().length() > 0) {
                code = parseResultCode(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public StartStarResult startStarSong(String userId, String recordId, String posterIds, String verifyCode) throws Exception, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Unlike most methods here, failures are not wrapped: any exception from the request or
        // encryption propagates as is. The form text is encrypted with KCryptor, and an empty
        // reply gives null.
        String params = "userId=" + userId + "&recordId=" + recordId + "&posterIds=" + posterIds + "&verifyCode=" + verifyCode;
        String response = httpClient.post(UrlConfig.getUrl(ApiEndpoint.START_STAR_SONG), KCryptor.encrypt(params.getBytes()));
        return response != null && response.trim().length() > 0 ? parseStartStarSong(response) : null;
    }

    public String getPaySecret() throws DataException, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Asks for a code for the signed-in user. consumeDiamondCoin and receiveTaskReward call
        // this first and send the result as verify_code.
        String url = UrlConfig.getUrl(ApiEndpoint.GET_PAY_SECRET) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id="
                + UserSession.getInstance().getUserId();
        try {
            return parsePaySecret(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public PosterResult getPosterList(String userId, String cacheKey) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.GET_POSTER_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id="
                + userId;
        try {
            // The raw reply is cached under cacheKey only when it held posters. Every failure
            // becomes DataException without logging.
            String response = httpClient.get(url);
            PosterResult posterResult = parsePosterList(response);
            ArrayList<PosterItem> posterList = posterResult != null ? posterResult.getPosters() : null;
            if(posterList != null && posterList.size() > 0) {
                DataCache.instance.writeText(cacheKey, response);
            }
            return posterResult;
        } catch (Exception e) {
            throw new DataException();
        }
    }

    public ApiResult receiveTaskReward(String taskId, int diamond, int coin) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Fetches a pay secret first; when it is blank, returns null without making the reward
        // request.
        String verifyCode = getPaySecret();
        ApiResult apiResult = null;
        if(verifyCode != null && verifyCode.trim().length() > 0) {
            String params = "platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&task_id=" + taskId + "&diamond=" + diamond
                    + "&coin=" + coin + "&version=" + DeviceInfo.getVersionName() + "&user_id=" + UserSession.getInstance().getUserId() + "&verify_code=" + verifyCode;
            String url = UrlConfig.getUrl(ApiEndpoint.RECEIVE_TASK_REWARD);
            try {
                byte[] responseBytes = httpClient.postForBytes(url, AppUtils.encryptBytes(params));
                // The reward reply must be encrypted to be parsed; a plain reply leaves apiResult
                // null. parseTaskRewardResult's DataException and any other failure are rethrown
                // as a DataException carrying the message.
                if(responseBytes != null && KCryptor.isEncrypted(responseBytes)) {
                    byte[] decrypted = KCryptor.decrypt(responseBytes);
                    apiResult = parseTaskRewardResult(new String(decrypted, StandardCharsets.UTF_8));
                }
                return apiResult;
            } catch (Exception e) {
                throw new DataException(e.getMessage());
            }
        }
        return null;
    }

    public void requestWebUrl(int type) {
        // Silently does nothing when offline or when no user is signed in. Only non-empty replies
        // reach saveWebUrls, and failures are only logged.
        if(!HttpClientUtil.isNetworkAvailable()) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if(userId != null && userId.trim().length() > 0) {
            if(httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            // The type goes to saveWebUrls unchanged, which decides from it which cache keys the
            // reply fills.
            String url = UrlConfig.getUrl(ApiEndpoint.GET_WEB) + "?type=" + type;
            try {
                String response = httpClient.get(url);
                if(response != null && response.trim().length() > 0) {
                    saveWebUrls(type, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<RewardItem> getStarRecordReward(String userId, String starRecordId) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Sends the user and star record ids as given. Failures become DataException, and a
        // non-"0" code or an empty list returns null.
        String url = UrlConfig.getUrl(ApiEndpoint.GET_STAR_RECORD_REWARD) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + userId + "&star_record_id=" + starRecordId;
        try {
            return parseStarRecordReward(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public LevelResult updateUserLevel(String userId) throws NetworkException {
        LevelResult levelResult = null;
        // A blank userId returns null before the connectivity check. The reply is decrypted and
        // parsed only when encrypted; a plain reply or any failure returns null.
        if(userId != null && userId.trim().length() > 0) {
            if(!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            }
            if(httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            String params = "platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id=" + userId;
            String url = UrlConfig.getUrl(ApiEndpoint.UPDATE_USER_LEVEL);
            try {
                byte[] responseBytes = httpClient.postForBytes(url, AppUtils.encryptBytes(params));
                if(responseBytes != null && KCryptor.isEncrypted(responseBytes)) {
                    byte[] decrypted = KCryptor.decrypt(responseBytes);
                    String response = new String(decrypted, StandardCharsets.UTF_8);
                    if(response.trim().length() > 0) {
                        levelResult = parseUserLevel(response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return levelResult;
        }
        return null;
    }

    public CommentPage getStarSongDetail(String recordId, int page) throws Exception, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        // The page is created before the request and the exception is swallowed, so this always
        // returns a CommentPage, left empty when the request or parsing fails.
        CommentPage commentPage = new CommentPage();
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        String url = UrlConfig.getUrl(ApiEndpoint.STAR_SONG_DETAIL) + "?recordId=" + recordId + "&page=" + page;
        try {
            String response = httpClient.get(url);
            CommentParser commentParser = new CommentParser();
            commentPage.setComments(commentParser.parse(response));
            commentPage.setPageCount(commentParser.getPageCount());
            commentPage.setTotalCount(commentParser.getTotalCount());
        } catch (Exception e) {}
        return commentPage;
    }

    public VoteStarResult voteStarRec(String userId, String id) throws NetworkException, DataException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Sends the user and record ids as given. Failures become DataException, and the parsed
        // result is returned whatever its result code.
        String url = UrlConfig.getUrl(ApiEndpoint.VOTE_STAR_REC) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&user_id="
                + userId + "&id=" + id;
        try {
            return parseVoteStarResult(httpClient.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    public FootMarkResult getFootMarkList(String userId, int page) throws DataException, NetworkException {
        if(!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if(httpClient == null) {
            httpClient = new HttpClientUtil();
        }
        // Failures become DataException without logging. A reply whose "o" is the string "-1"
        // returns null.
        String url = UrlConfig.getUrl(ApiEndpoint.GET_USER_STAR_RECORD_FOOT_MARK_LIST) + "?userId=" + userId + "&page=" + page;
        try {
            return parseFootMarkList(httpClient.get(url));
        } catch (Exception e) {
            throw new DataException();
        }
    }

    /**
     * Maps the gift source type to the value sent to the server.
     */
    private int toGiftSourceType(int sourceType) {
        // Example mapping: 0 becomes 1, 1 or -1 becomes 2, 3 stays 3, and any other value such as
        // 2 or 5 becomes 4.
        if(sourceType == 0) {
            return 1;
        }
        if(sourceType != 1 && sourceType != -1) {
            if(sourceType == 3) {
                return 3;
            }
            return 4;
        }
        return 2;
    }

    public ArrayList<MailboxItem> getSystemMailList(String userId, int page, int pageSize) throws NetworkException, DataException {
        // System mail uses mailbox type 2 with star record id "0".
        return getMailboxList(userId, 2, "0", page, pageSize);
    }

    /** The user's honour-gift quota as the gift panel keeps it (count used of total); null when unknown. */
    public app.gift2.FreeGiftQuota requestUserEnjoyInfo() throws NetworkException {
        // The third FreeGiftQuota argument is always 0 here, and a null from getUserEnjoyInfo
        // stays null.
        EnjoyInfo info = getUserEnjoyInfo();
        return info == null ? null : new app.gift2.FreeGiftQuota(info.getEnjoyCount(), info.getEnjoyTotal(), 0);
    }

    /** One page (from 1) of the user's own mailbox: mailbox type 1, with no star record. */
    public ArrayList<MailItem> requestStarMailbox(String userId, int page, int pageSize) throws NetworkException, DataException {
        // The copy into an ArrayList<MailItem> compiles because MailboxItem is a subtype of
        // MailItem; a null list from a failure code stays null.
        ArrayList<MailboxItem> mails = getMailboxList(userId, 1, "0", page, pageSize);
        return mails == null ? null : new ArrayList<MailItem>(mails);
    }

    /**
     * The task list (getTaskList) as the achievement screen reads it: one row per task with its
     * id (c6, which the claim sends), its name as title, its page url, claimable once done and not yet rewarded; the reply's "a"/"b"
     * counts are the diamond/gold reward summary.
     */
    public achieve.AchieveInfo requestTaskList() throws NetworkException, DataException {
        // A null TaskResult, from an empty reply or the string code "1", gives null. The rows
        // follow the order of the reply's "c" array.
        TaskResult result = getTaskList();
        if (result == null) {
            return null;
        }
        ArrayList<Object> rows = new ArrayList<>();
        // Each row is a fresh AchieveInfo, while the reward summary and the outer list are
        // separate AchieveInfo objects that hold the rows.
        for (TaskItem item : result.getItems()) {
            achieve.AchieveInfo row = new achieve.AchieveInfo();
            row.setTaskId(item.getAction());
            row.setTitle(item.getName());
            row.setUrl(item.getUrl());
            row.setProgress(item.getProgress());
            row.setTotal(item.getTotal());
            row.setClaimable(item.isDone() && !item.isRewarded());
            rows.add(row);
        }
        achieve.AchieveInfo reward = new achieve.AchieveInfo();
        // A result always carries a header from parseTaskList, but the check keeps the reward at
        // AchieveInfo's defaults if it were absent.
        if (result.getHeader() != null) {
            reward.setDiamond(result.getHeader().getTaskType());
            reward.setGold(result.getHeader().getTaskStatus());
        }
        achieve.AchieveInfo list = new achieve.AchieveInfo();
        list.setItems(rows);
        list.setReward(reward);
        return list;
    }

    /** OnlinePlayerActivity's name for getPaySecret. */
    public String requestPaySecret() throws DataException, NetworkException {
        // Same request, exceptions and null cases as getPaySecret.
        return getPaySecret();
    }
}
