/*
 * Manages which public-chat system messages a live room shows. loadMessageOptions asks the server
 * which of four message kinds may be toggled (room welcome, honor mode, lucky star, red packet)
 * and builds one OrderItem per allowed kind, with its current switch read through RoomMsgSet;
 * setSwitchState writes that switch back. buildHonorMessage fills the honor-mode announcement
 * template from Prefs, and readSwitch reads a separate per-index switch from Prefs.
 */
package app.live;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.JsonUtil;
import app.util.Prefs;

import com.app.hero.ui.page.live.utils.RoomMsgSet;

import java.util.ArrayList;

import bean.OrderItem;

import exception.NetworkException;

import org.json.JSONObject;

public class PublicMsgSettings {
    /**
     * Joined with an index to form a Prefs key, so index 2 reads "livePublicSysMsgSet2".
     */
    private static String settingKeyPrefix = "livePublicSysMsgSet";
    private HttpClientUtil client = null;

    /**
     * The template can be replaced through the Prefs key HonorSysDes, and each placeholder is
     * replaced wherever it appears.
     */
    public static String buildHonorMessage(String sendName, String receiveName) {
        String template = Prefs.getString("HonorSysDes",
                "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");
        return template.replace("${name_send}", sendName)
                .replace("${name_rev}", receiveName);
    }

    /**
     * Index 1 defaults to off (0) and any other index to on (1).
     */
    public static int readSwitch(int index) {
        if (index == 1) {
            return Prefs.getInt(settingKeyPrefix + index, 0);
        }
        return Prefs.getInt(settingKeyPrefix + index, 1);
    }

    /**
     * Throws NetworkException with no network and the default error text for a null response. When
     * "o" is missing or non-zero, it throws the server's "m" message, or the default text if that
     * is empty.
     */
    public ArrayList<OrderItem> loadMessageOptions() throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null) {
            client = new HttpClientUtil();
        }

        String response = client.sendGetForString(
                UrlConfig.getUrl(ApiEndpoint.PUBLIC_MSG_SHOW_OPTION));
        String errorMsg = "获取信息失败";

        if (response == null) {
            throw new Exception(errorMsg);
        }

        JSONObject json = new JSONObject(response);
        if (!json.isNull("o") && JsonUtil.getInt(json, "o") == 0) {
            ArrayList<OrderItem> items = new ArrayList<>();
            String flags = JsonUtil.getString(json, "a");

            if (flags != null) {
                // "a" holds pipe-separated flags, one per kind in order 0 to 3, and the pipe is
                // escaped because split takes a regex. For example "1|0|1" yields the welcome and
                // lucky-star items (types 0 and 2), and missing trailing flags count as off.
                String[] parts = flags.split("\\|");
                if (parts != null) {
                    if (parts.length > 0 && parts[0].equals("1")) {
                        OrderItem item = new OrderItem();
                        item.title = "欢迎用户进入K歌房系统消息";
                        item.description = "关闭后,将不再公聊中显示(系统消息:欢迎xxx进入房间。)";
                        item.type = 0;
                        item.switchState = "" + switchFlag(item.type);
                        items.add(item);
                    }
                    if (parts.length > 1 && parts[1].equals("1")) {
                        OrderItem item = new OrderItem();
                        item.title = "开启尊享模式系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的("
                                + buildHonorMessage("xxx", "xxx") + ")";
                        item.type = 1;
                        item.switchState = "" + switchFlag(item.type);
                        items.add(item);
                    }
                    if (parts.length > 2 && parts[2].equals("1")) {
                        OrderItem item = new OrderItem();
                        item.title = "获得幸运星系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的(系统消息:xxx获得x个幸运星。)";
                        item.type = 2;
                        item.switchState = "" + switchFlag(item.type);
                        items.add(item);
                    }
                    if (parts.length > 3 && parts[3].equals("1")) {
                        OrderItem item = new OrderItem();
                        item.title = "收到红包奖励系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的(系统消息:xxx收到xxx送的红包,内含x个金币/钻石。)";
                        item.type = 3;
                        item.switchState = "" + switchFlag(item.type);
                        items.add(item);
                    }
                }
            }
            return items;
        } else {
            String msg = JsonUtil.getString(json, "m");
            throw new Exception(msg != null && msg.length() != 0 ? msg : errorMsg);
        }
    }

    /**
     * Returns 1 when RoomMsgSet has the type saved as on, else 0; this is the text placed in each
     * item's switchState.
     */
    public static int switchFlag(int type) {
        return RoomMsgSet.RoomMsgSetCompanion.getSaved(type) ? 1 : 0;
    }

    /**
     * Only a state of 1 saves on; any other value saves off.
     */
    public static void setSwitchState(int type, int state) {
        RoomMsgSet.RoomMsgSetCompanion.save(type, 1 == state);
    }
}
