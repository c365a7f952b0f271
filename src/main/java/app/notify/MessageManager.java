package app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.api.LiveApiClient;
import app.dialog.ConfirmDialog;
import app.network.HostUrl;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.Prefs;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import app.chorus.download.UserSession;
import config.KtvNoteStatus;
import app.ids.AppContext;
import app.message.MessageItem;

/**
 * The signed-in user's balances and counters as the server last reported them, kept per user id
 * in SharedPreferences so screens can show them before the next refresh.
 */
public class MessageManager {

    private static final String FILE = "user_counters";

    private static final String COINS = "coins_";
    private static final String GOLD = "gold_";
    private static final String DIAMONDS = "diamonds_";
    private static final String WELFARE_DIAMONDS = "welfare_diamonds_";
    private static final String GOLD_WELFARE = "gold_welfare_";
    private static final String COIN_WELFARE = "coin_welfare_";
    private static final String FREE_GIFTS = "free_gifts_";
    private static final String FLAG = "flag_";
    private static final String NEW_TAG = "new_tag_";
    private static final String FAMILY_MSG = "family_msg_";
    // The family messages' place in the read-state counts (AppUtils.msgCountReadStateStr: message and family message).
    private static final int FAMILY_TAG = 3;
    private static final int COMMENT_TAG = 0;
    private static final String ROOM_TYPE = "room_type_";
    private static final String ROOM_KIND = "room_kind_";
    private static final String SYSTEM_TIME = "system_time";
    private static final String GIFT_LINK_FLAG = "gift_link_flag";
    private static final String SYSTEM_MSG_COUNT = "system_msg_count";

    private static final MessageManager instance = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("MessageManager used before the application exists");
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private int get(String prefix, String key) {
        return prefs().getInt(prefix + key, 0);
    }

    private void put(String prefix, String key, int value) {
        prefs().edit().putInt(prefix + key, value).apply();
    }

    private static String currentUser() {
        return UserSession.getInstance().getUserId();
    }

    // ---- balances ----

    public int getCoins(String userId) {
        return get(COINS, userId);
    }

    public void setCoins(String userId, int coins) {
        put(COINS, userId, coins);
    }

    public void updateCoin(String userId, int coins) {
        setCoins(userId, coins);
    }

    public int getGold(String userId) {
        return get(GOLD, userId);
    }

    public void setGold(String userId, int gold) {
        put(GOLD, userId, gold);
    }

    /** The gold count of the user. */
    public int getCountOf(String userId) {
        return getGold(userId);
    }

    /** Stores the gold count of the user. */
    public void putInt(String userId, int gold) {
        setGold(userId, gold);
    }

    public int getDiamonds(String userId) {
        return get(DIAMONDS, userId);
    }

    public void setDiamonds(String userId, int diamonds) {
        put(DIAMONDS, userId, diamonds);
    }

    public void updateDiamond(String userId, int diamonds) {
        setDiamonds(userId, diamonds);
    }

    /** The diamond count of the user. */
    public int getIntOf(String userId) {
        return getDiamonds(userId);
    }

    /** Stores the diamond count of the user. */
    public void putCount(String userId, int diamonds) {
        setDiamonds(userId, diamonds);
    }

    /** Stores both balances at once. */
    public void storeRangeAlt(String userId, int diamonds, int gold) {
        prefs().edit().putInt(DIAMONDS + userId, diamonds).putInt(GOLD + userId, gold).apply();
    }

    // ---- welfare and free gifts ----

    public int getWelfareDiamonds(String userId) {
        return get(WELFARE_DIAMONDS, userId);
    }

    public void setWelfareDiamonds(String userId, int diamonds) {
        put(WELFARE_DIAMONDS, userId, diamonds);
    }

    public void saveWelfareDiamond(String userId, int diamonds) {
        setWelfareDiamonds(userId, diamonds);
    }

    public void setGoldWelfare(String userId, int value) {
        put(GOLD_WELFARE, userId, value);
    }

    public void setCoinWelfare(String userId, int value) {
        put(COIN_WELFARE, userId, value);
    }

    public int getFreeGiftCount(String userId) {
        return get(FREE_GIFTS, userId);
    }

    public void setFreeGiftCount(String userId, int count) {
        put(FREE_GIFTS, userId, count);
    }

    // ---- flags and counters ----

    public void putFlag(String userId, int flag) {
        put(FLAG, userId, flag);
    }

    public void putStringInt(String userId, String key, int value) {
        put(key + "_", userId, value);
    }

    /** Clears the "new" mark of a kind of item (1 is achievements) for the signed-in user. */
    public void clearNewTag(int type) {
        put(NEW_TAG + type + "_", currentUser(), 0);
    }

    /**
     * Posts the community tab's mark again from the signed-in user's unread comment count.
     */
    public void updateCommunityTag() {
        AppUtils.postBottomNavTag(COMMENT_TAG, AppUtils.getCommentCount());
    }

    /** Posts the family mark again from the signed-in user's stored unread family message count. */
    public void updateFamilyTag() {
        AppUtils.postBottomNavTag(FAMILY_TAG, get(FAMILY_MSG, currentUser()));
    }

    /** Stores the signed-in user's unread family message count. */
    public static void saveFamilyMsgNum(int count) {
        instance.put(FAMILY_MSG, currentUser(), count);
    }

    /**
     * Asks the server for the signed-in user's unread counts (blocking; call off the main thread)
     * and keeps the family message count. Null when the request fails.
     */
    public KtvNoteStatus fetchNewMsgCount() {
        try {
            KtvNoteStatus status = new LiveApiClient().getMsgCount(null, null, null, null, null);
            if (status != null) {
                saveFamilyMsgNum(status.getFamilyMsgCount());
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the shop page for buying coins: the shop url the server last gave, else the configured one. */
    public static void openBuyCoin(Activity activity, String userId) {
        openPage(activity, userId, Prefs.getString("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl()));
    }

    /**
     * Opens the diamond purchase page (the web page WebViewController knows by "android_buy_diamond"
     * in its url), beside the shop page under the same host.
     */
    public static void openBuyDiamond(Activity activity, String userId) {
        openPage(activity, userId, UrlConfig.getBaseUrl(HostUrl.URL_HEAD_OKEHERO) + "/view/android_buy_diamond.html");
    }

    /** Nothing opens without an activity, a user or a url. */
    private static void openPage(Activity activity, String userId, String url) {
        if (activity == null || userId == null || userId.trim().isEmpty() || url == null || url.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_ui_type", 0);
        activity.startActivity(intent);
    }

    /**
     * Tells the user that the balance is too low, offering the way to the diamond page. type names the
     * screen that asked (for example -1 figure draw, 6 family, 7 live room).
     */
    public void showDialogTip(String message, Activity activity, String userId, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(message);
        dialog.setOnConfirmListener(confirmed -> {
            if (Boolean.TRUE.equals(confirmed)) {
                openBuyDiamond(activity, userId);
            }
        });
        dialog.show();
    }

    /** Remembers that the user's last room was a KTV room of the given type. */
    public void cacheKtvRoom(String userId, int roomType) {
        prefs().edit().putInt(ROOM_TYPE + userId, roomType).putString(ROOM_KIND + userId, "ktv").apply();
    }

    /** Remembers that the user's last room was a multi-user room of the given type. */
    public void cacheMultiRoom(String userId, int roomType) {
        prefs().edit().putInt(ROOM_TYPE + userId, roomType).putString(ROOM_KIND + userId, "multi").apply();
    }

    /**
     * Keeps the system message state that the server config carries: the server's time, whether
     * the gift page link shows, and the number of system messages.
     */
    public void saveItem(MessageItem item) {
        if (item == null) {
            return;
        }
        prefs().edit()
                .putString(SYSTEM_TIME, item.getSystemTime())
                .putInt(GIFT_LINK_FLAG, item.getFlag())
                .putInt(SYSTEM_MSG_COUNT, item.getCount())
                .apply();
    }

    /** After a switch of user: fetches the new user's counts again, on a background thread. */
    public void reconnect() {
        new Thread(this::fetchNewMsgCount, "msg-count").start();
    }

    /** Forgets every value stored for the signed-in user. */
    public void logout() {
        String suffix = "_" + currentUser();
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith(suffix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
