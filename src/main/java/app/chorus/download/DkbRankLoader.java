package app.chorus.download;

import app.api.ProfileData;
import exception.NetworkException;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads paginated DKB list data for a room from the remote service.
 */
public class DkbRankLoader {

    /** Loading placeholder text. */
    public String loadingText = "加载中...";

    /** HTTP client utility instance. */
    private HttpClientUtil httpClient = null;

    /** Whether more pages are available. */
    private boolean hasNextPage = false;

    /**
     * Fetches a single page of DKB list data.
     *
     * @param page   Page number
     * @param roomId The room ID for the DKB list
     * @return List of profile data items for this page
     * @throws NetworkException if the network is unavailable
     */
    public ArrayList<ProfileData> fetchRankPage(int page, String roomId) throws NetworkException {
        // Fails before any request is built when no network is available.
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        } else {
            if (httpClient == null) {
                httpClient = new HttpClientUtil();
            }
            // The result is never null. It is empty on a null response or a non-zero "o". On a
            // parse error it holds the items parsed before the error.
            ArrayList<ProfileData> list = new ArrayList<>();
            String url = UrlConfig.getUrl(ApiEndpoint.GET_DKB_LIST);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("?userId=");
            stringBuilder.append(UserSession.getInstance().getUserId());
            stringBuilder.append("&roomId=");
            stringBuilder.append(roomId);
            stringBuilder.append("&page=");
            stringBuilder.append(page);
            // Page size is fixed at 25.
            stringBuilder.append("&pageSize=25");
            try {
                String response = httpClient.sendGetForString(url + stringBuilder.toString());
                if (response != null) {
                    JSONObject root = new JSONObject(response);
                    // "o" equal to 0 marks success. hasNextPage changes only then, so a failed
                    // page keeps the earlier value.
                    if (JsonUtil.getInt(root, "o") == 0) {
                        hasNextPage = JsonUtil.getInt(root, "np") == 1;
                        JSONArray array = JsonUtil.getJSONArray(root, "a");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            ProfileData profile = new ProfileData();
                            profile.name = JsonUtil.getString(item, "userId");
                            profile.avatarUrl = JsonUtil.getString(item, "nickname");
                            profile.signature = JsonUtil.getString(item, "headUrl");
                            profile.gender = JsonUtil.getInt(item, "rank");
                            profile.region = JsonUtil.getString(item, "headDress");
                            profile.level = JsonUtil.getInt(item, "headDressType");
                            profile.birthday = JsonUtil.getString(item, "car");
                            profile.email = JsonUtil.getString(item, "charm");
                            profile.status = JsonUtil.getInt(item, "attention");
                            profile.extra = JsonUtil.getString(item, "text");
                            list.add(profile);
                        }
                    }
                }
                return list;
            } catch (Exception exception) {
                exception.printStackTrace();
                return list;
            } catch (Throwable ignored) {
                // Any other failure still yields the items collected so far.
            }
            return list;
        }
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
