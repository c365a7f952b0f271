package app.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import entity.AlbumResult;
import exception.NetworkException;
import model.AlbumItem;
import model.AlbumPage;
import model.SongItem;

/**
 * The user's song albums: the paged list the works screen shows, deleting, saving and filling them.
 * Replies are the server's JSON: "o" the result code ("0" success), "m" the message, "a" the rows,
 * "u" the base url of relative cover paths, "np" "1" while more pages follow.
 */
public class AlbumDataModel {

    private static final int PAGE_SIZE = 20;

    private final HttpClientUtil httpClient = new HttpClientUtil();

    private JSONObject request(ApiEndpoint endpoint, String query) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            String reply = httpClient.get(UrlConfig.getUrl(endpoint) + "?" + query);
            return reply != null ? new JSONObject(reply) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text != null ? text : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** "0" on success, else the server's message (null when there is none or no reply). */
    private static String result(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        String code = reply.optString("o", "");
        return "0".equals(code) ? code : reply.optString("m", null);
    }

    /** One page (from 1) of the user's albums; null when the reply cannot be read. */
    public AlbumPage getAlbumPage(String userId, int page) throws NetworkException {
        JSONObject reply = request(ApiEndpoint.GET_USER_ALBUM_LIST,
                "user_id=" + encode(userId) + "&page=" + page + "&page_size=" + PAGE_SIZE);
        if (reply == null || !"0".equals(reply.optString("o", ""))) {
            return null;
        }
        AlbumPage albumPage = new AlbumPage();
        albumPage.setBaseUrl(reply.optString("u", ""));
        albumPage.hasMore = "1".equals(reply.optString("np", "0"));
        ArrayList<SongItem> items = new ArrayList<>();
        JSONArray rows = reply.optJSONArray("a");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                SongItem album = new SongItem();
                album.setAlbumId(row.optString("id", null));
                album.setName(row.optString("name", ""));
                album.setIntro(row.optString("intro", ""));
                album.setDescription(row.optString("desc", ""));
                album.setFilePath(row.optString("cover", ""));
                album.setRecordCount(row.optInt("count", 0));
                items.add(album);
            }
        }
        albumPage.setItems(items);
        return albumPage;
    }

    /** Deletes the albums whose ids are joined by "|"; "0" on success, else the server's message. */
    public String deleteAlbums(String userId, String albumIds) throws NetworkException {
        return result(request(ApiEndpoint.DEL_ALBUM, "user_id=" + encode(userId) + "&album_id=" + encode(albumIds)));
    }

    /** Creates an album (albumId null) or renames and re-describes one; "0" on success, else the message. */
    public String saveAlbum(String userId, String albumId, String name, String intro) throws NetworkException {
        String query = "user_id=" + encode(userId) + "&name=" + encode(name) + "&intro=" + encode(intro);
        if (albumId != null) {
            query += "&album_id=" + encode(albumId);
        }
        return result(request(ApiEndpoint.SAVE_ALBUM, query));
    }

    /** Puts an uploaded recording into an album; "0" on success, else the server's message. */
    public String addRecord(String userId, String albumId, String recordId) throws NetworkException {
        return result(request(ApiEndpoint.ADD_ALBUM_RECORD,
                "user_id=" + encode(userId) + "&album_id=" + encode(albumId) + "&record_id=" + encode(recordId)));
    }

    /**
     * The recordings of an album as the user sees them, for playing it as a list: rows "a" with
     * "id", "name", "singer", "user_id", "nick" and "cover", and the server's message. Null when the
     * reply cannot be read or fails.
     */
    public AlbumResult getAlbumDetail(String albumId, String userId) throws NetworkException {
        JSONObject reply = request(ApiEndpoint.GET_ALBUM_INFO,
                "album_id=" + encode(albumId) + "&user_id=" + encode(userId));
        if (reply == null || !"0".equals(reply.optString("o", ""))) {
            return null;
        }
        ArrayList<AlbumItem> items = new ArrayList<>();
        JSONArray rows = reply.optJSONArray("a");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                AlbumItem item = new AlbumItem();
                item.setRecordId(row.optString("id", null));
                item.setRecordName(row.optString("name", ""));
                item.setSongName(row.optString("name", ""));
                item.setSinger(row.optString("singer", ""));
                item.setUserId(row.optString("user_id", null));
                item.setNickName(row.optString("nick", ""));
                item.setImageUrl(row.optString("cover", ""));
                items.add(item);
            }
        }
        AlbumResult result = new AlbumResult();
        result.setItems(items);
        result.setMessage(reply.optString("m", null));
        return result;
    }
}
