package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import exception.DataException;
import exception.NetworkException;
import model.AlbumComment;
import model.AlbumPhoto;

/**
 * Requests about one album picture: its details, comments and likes. Replies are JSON in the
 * server's usual form: "o" the result code (0 success), "a" the payload, "np" "1" while more
 * pages follow.
 */
public class AlbumManager {

    private static final int PAGE_SIZE = 20;

    /** Set when the user's photos changed elsewhere, so the album screen reloads on its next resume. */
    public static boolean needRefresh = false;

    /** Set by getComments: whether a further page of comments exists. */
    public boolean hasMore = false;

    private final HttpClientUtil httpClient = new HttpClientUtil();

    private JSONObject request(ApiEndpoint endpoint, String query) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            return new JSONObject(httpClient.get(UrlConfig.getUrl(endpoint) + "?" + query));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataException();
        }
    }

    private static int code(JSONObject reply) {
        return reply.optInt("o", -1);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Users as comment rows: a1 id, a2 user id, a3 nick name, a4 content, a5 head image url. */
    private static List<AlbumComment> parseComments(JSONObject reply) {
        if (code(reply) != 0) {
            return null;
        }
        ArrayList<AlbumComment> list = new ArrayList<>();
        JSONArray items = reply.optJSONArray("a");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AlbumComment comment = new AlbumComment();
                comment.setId(item.optString("a1"));
                comment.setUserId(item.optString("a2"));
                comment.setNickName(item.optString("a3"));
                comment.setContent(item.optString("a4"));
                comment.setHeadImageUrl(item.optString("a5"));
                list.add(comment);
            }
        }
        return list;
    }

    public List<AlbumComment> getComments(String albumId, int page) throws NetworkException, DataException {
        JSONObject reply = request(ApiEndpoint.GET_ALBUM_COMMENT_LIST,
                "album_id=" + albumId + "&page=" + page + "&page_size=" + PAGE_SIZE);
        hasMore = "1".equals(reply.optString("np"));
        return parseComments(reply);
    }

    public List<AlbumComment> getThumbUpUsers(String albumId, int page) throws NetworkException, DataException {
        return parseComments(request(ApiEndpoint.GET_ALBUM_ZAN_LIST,
                "album_id=" + albumId + "&page=" + page + "&page_size=" + PAGE_SIZE));
    }

    /** 0 liked (the album is marked and counted), 3 already liked, 4 not logged in. */
    public int thumbUp(String albumId, String userId, AlbumPhoto album) throws NetworkException, DataException {
        int result = code(request(ApiEndpoint.ADD_ALBUM_ZAN, "album_id=" + albumId + "&user_id=" + userId));
        if (result == 0 && album != null) {
            album.setThumbUp(true);
            album.setThumbUpCount(album.getThumbUpCount() + 1);
        }
        return result;
    }

    /** 0 unliked (the album is unmarked and counted down), 5 was not liked. */
    public int cancelThumbUp(String albumId, String userId, AlbumPhoto album) throws NetworkException, DataException {
        int result = code(request(ApiEndpoint.CANCEL_ALBUM_ZAN, "album_id=" + albumId + "&user_id=" + userId));
        if (result == 0 && album != null) {
            album.setThumbUp(false);
            album.setThumbUpCount(Math.max(0, album.getThumbUpCount() - 1));
        }
        return result;
    }

    public int publishComment(String userId, String albumId, String content) throws NetworkException, DataException {
        return code(request(ApiEndpoint.ADD_ALBUM_COMMENT,
                "user_id=" + userId + "&album_id=" + albumId + "&content=" + encode(content)));
    }

    public int replyComment(String userId, String albumId, String commentId, String toUserId, String content)
            throws NetworkException, DataException {
        return code(request(ApiEndpoint.REPLY_ALBUM_COMMENT, "user_id=" + userId + "&album_id=" + albumId
                + "&comment_id=" + commentId + "&to_user_id=" + toUserId + "&content=" + encode(content)));
    }

    /**
     * Fills the album: a1 id, a2 image url, a3 owner id, a4 owner nick name, a5 owner head, a6
     * date, a7 comment count, a8 like count, a9 "1" when the user liked it. Returns the reply
     * code (0 found, 1 deleted).
     */
    public int loadAlbum(String albumId, String userId, AlbumPhoto album) throws NetworkException, DataException {
        JSONObject reply = request(ApiEndpoint.GET_ALBUM_INFO, "album_id=" + albumId + "&user_id=" + userId);
        int result = code(reply);
        JSONObject data = reply.optJSONObject("a");
        if (result == 0 && data != null) {
            album.setId(data.optString("a1", albumId));
            album.setImageUrl(data.optString("a2"));
            album.setUserId(data.optString("a3"));
            album.setNickName(data.optString("a4"));
            album.setHeadImageUrl(data.optString("a5"));
            album.setDate(data.optString("a6"));
            album.setCommentCount(data.optInt("a7"));
            album.setThumbUpCount(data.optInt("a8"));
            album.setThumbUp("1".equals(data.optString("a9")));
        }
        return result;
    }

    /** 0 when deleted; any failure to read the reply counts as not deleted (-1). */
    public int deleteAlbum(String albumId, String userId) throws NetworkException {
        try {
            return code(request(ApiEndpoint.DEL_ALBUM, "album_id=" + albumId + "&user_id=" + userId));
        } catch (DataException e) {
            return -1;
        }
    }

    /** Deletes the user's photo at url; 0 when deleted, -1 when the reply cannot be read. */
    public int deletePhoto(String url, String userId) throws NetworkException {
        try {
            return code(request(ApiEndpoint.DEL_ALBUM_PHOTO, "url=" + encode(url) + "&user_id=" + encode(userId)));
        } catch (DataException e) {
            return -1;
        }
    }

    /** Saves the order of the user's photos (their urls joined by "|"); the reply code, 0 when saved. */
    public int saveOrder(String userId, String orderedUrls) throws NetworkException, DataException {
        return code(request(ApiEndpoint.SAVE_ALBUM_PHOTO_ORDER,
                "user_id=" + encode(userId) + "&urls=" + encode(orderedUrls)));
    }

    /** The reply code, 0 when deleted; an unreadable reply throws DataException. */
    public int deleteComment(String commentId) throws NetworkException, DataException {
        return code(request(ApiEndpoint.DEL_ALBUM_COMMENT, "comment_id=" + encode(commentId)));
    }
}
