/*
 * Fetches one page of a room's reward results over an HTTP GET and parses it into a title, a list
 * of RoomRewardItem and an end flag. The result is a three-element array of title String,
 * ArrayList and Boolean that callers read by position. A NetworkException is thrown only when no
 * network is available. A failed request or a non-zero code gives an empty title, no items and
 * false.
 */
package app.reward;

import app.chorus.download.UserSession;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.JsonUtil;

import exception.NetworkException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomRewardFetcher {
    /**
     * Created at the start of each call and cleared in finally, so every call starts with a new
     * client.
     */
    private HttpClientUtil client = null;

    public Object[] fetchRewardPage(String rewardId, int page) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (client == null) {
            client = new HttpClientUtil();
        }

        boolean eof = false;
        String rewardTitle = null;

        String requestUrl = UrlConfig.getUrl(ApiEndpoint. GET_ROOM_REWARD_RESULT)
                + "?userId=" + UserSession.getInstance().getUserId()
                + "&rewardId=" + rewardId
                + "&page=" + page
                + "&pageSize=25";

        ArrayList rewardItems = new ArrayList();

        try {
            String response = client.sendGetForString(requestUrl);
            JSONObject json = new JSONObject(response);
            // Only a code of 0 in field "o" counts as success; any other code leaves the title
            // empty, the list empty and eof false.
            int code = JsonUtil.getInt(json, "o");
            if (code == 0) {
                rewardTitle = JsonUtil.getString(json, "title");
                // eof is true exactly when "np" equals 1; any other value, or a missing field,
                // gives false.
                eof = JsonUtil.getInt(json, "np") == 1;
                // 列表解析出错时保留已解析的条目
                try {
                    if (!json.isNull("a")) {
                        JSONArray itemArray = json.getJSONArray("a");
                        int i = 0;
                        while (i < itemArray.length()) {
                            JSONObject itemJson = itemArray.getJSONObject(i);
                            RoomRewardItem item = new RoomRewardItem();
                            // The keys map out of order: a4 fills description, while the integer
                            // count comes from a5.
                            item.name = JsonUtil.getString(itemJson, "a1");
                            item.imageUrl = JsonUtil.getString(itemJson, "a2");
                            item.subtitle = JsonUtil.getString(itemJson, "a3");
                            item.count = JsonUtil.getInt(itemJson, "a5");
                            item.description = JsonUtil.getString(itemJson, "a4");
                            rewardItems.add(item);
                            i = i + 1;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // 请求或解析失败时返回空结果
            eof = false;
        } finally {
            client = null;
        }

        // A null title becomes an empty string, and eof is autoboxed to Boolean in the third slot.
        return new Object[]{rewardTitle == null ? "" : rewardTitle, rewardItems, eof};
    }
}
