package app.album;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.HostUrl;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.SecureFileUtils;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import exception.DataException;
import exception.NetworkException;
import model.AlbumPhoto;

/**
 * The photo album of a user's space: its photos, uploading one, and the picture browser over them.
 * Replies are JSON with "o" 0 for success and the photos in "a" (a1 url, a2 thumbnail url, a3 id).
 */
public class AlbumService {
    static final String LIST_PATH = "/api/GetUserPhotoList";
    static final String UPLOAD_PATH = "/api/UploadAlbumPhoto";

    private final HttpClientUtil client = new HttpClientUtil();

    /** The user's photos, in the album's order; null when the reply reports a failure. */
    public ArrayList<AlbumPhoto> getAlbums(String userId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            JSONObject reply = new JSONObject(client.get(UrlConfig.getBaseUrl(HostUrl.URL_HEAD_HEROOK) + LIST_PATH
                    + "?user_id=" + URLEncoder.encode(userId, "UTF-8")));
            if (reply.optInt("o", -1) != 0) {
                return null;
            }
            return parsePhotos(reply.optJSONArray("a"));
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    /**
     * Uploads the picture file into the user's album. The reply is the server's text
     * "status|url|thumbUrl|photoId", status "0" on success.
     */
    public String uploadPhoto(String userId, String picPath) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        byte[] data = SecureFileUtils.readFileBytes(picPath);
        if (data == null) {
            throw new DataException("picture unreadable: " + picPath);
        }
        return client.post(UrlConfig.getBaseUrl(HostUrl.URL_HEAD_UP) + UPLOAD_PATH
                + "?user_id=" + URLEncoder.encode(userId, "UTF-8"), data);
    }

    /** Opens the picture browser on the photo at position; canEdit lets the owner delete there. */
    public void showPreview(int position, String userId, ArrayList<AlbumPhoto> photos, Activity activity, boolean canEdit) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        AlbumPictureBrowserActivity.launch(activity, photos, null, position, canEdit, userId, 0);
    }

    static ArrayList<AlbumPhoto> parsePhotos(JSONArray rows) {
        ArrayList<AlbumPhoto> photos = new ArrayList<>();
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                AlbumPhoto photo = new AlbumPhoto();
                photo.setUrl(row.optString("a1"));
                photo.setThumbUrl(row.optString("a2"));
                photo.setPhotoId(row.optString("a3"));
                photos.add(photo);
            }
        }
        return photos;
    }
}
