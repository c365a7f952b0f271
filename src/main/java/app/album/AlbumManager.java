package app.album;

import org.json.JSONObject;

import java.net.URLEncoder;

import app.network.HostUrl;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import exception.DataException;
import exception.NetworkException;

/** Changes to a user's photo album: deleting a photo and saving the photos' order. */
public class AlbumManager {
    /** Set when the album changed elsewhere (a photo deleted in the browser); the album screen reloads then. */
    public static boolean needRefresh = false;

    private final HttpClientUtil client = new HttpClientUtil();

    /** Deletes the user's photo with this url; 0 on success, else the server's code (-1 unreadable). */
    public int deletePhoto(String url, String userId) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            return code(client.get(UrlConfig.getBaseUrl(HostUrl.URL_HEAD_HEROOK) + "/api/DelUserPhoto"
                    + "?user_id=" + URLEncoder.encode(userId, "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Saves the album's order: the photo urls joined by "|", first first; 0 on success. */
    public int saveOrder(String userId, String orderUrls) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            return code(client.post(UrlConfig.getBaseUrl(HostUrl.URL_HEAD_HEROOK) + "/api/SavePhotoOrder"
                    + "?user_id=" + URLEncoder.encode(userId, "UTF-8"), orderUrls.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    private static int code(String reply) throws Exception {
        return new JSONObject(reply).optInt("o", -1);
    }
}
