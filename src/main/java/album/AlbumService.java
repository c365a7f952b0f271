package album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.album.AlbumShareEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import exception.DataException;
import exception.NetworkException;
import model.AlbumPhoto;

/**
 * A user's photo album: its photos, uploading pictures to it, and the picture browser over them.
 * Replies are the server's JSON ("o" the result code, 0 success, "m" the message, "a" the rows),
 * except a single upload, which answers "status|url|thumbUrl|photoId".
 */
public final class AlbumService {

    private final HttpClientUtil httpClient = new HttpClientUtil();

    public AlbumService() {
    }

    /**
     * Opens the picked pictures in AlbumShareEditActivity, where one can be removed; the caller
     * gets the list left ("update_album") under request 292.
     */
    public static void showPreview(int position, ArrayList<String> paths, ArrayList<Rect> rects, Activity activity) {
        Intent intent = new Intent(activity, AlbumShareEditActivity.class);
        intent.putStringArrayListExtra("album_list", paths);
        intent.putExtra("start_pos", position);
        activity.startActivityForResult(intent, 292);
    }

    /** Opens the browser on the album photos at position. */
    public void showPreview(int position, String userId, ArrayList<AlbumPhoto> photos, Activity activity, boolean canEdit) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        AlbumPictureBrowserActivity.launch(activity, photos, null, position, canEdit, userId, 0);
    }

    /** Opens the browser on photos just uploaded; see the five-argument showPreview. */
    public void openPhoto(int position, String userKey, ArrayList<AlbumPhoto> photos, Activity activity, boolean canEdit) {
        showPreview(position, userKey, photos, activity, canEdit);
    }

    /** The user's photos in album order: rows with a1 url, a2 thumbnail url, a3 photo id. */
    public ArrayList<AlbumPhoto> getAlbums(String userId) throws NetworkException, DataException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        JSONObject reply;
        try {
            reply = new JSONObject(httpClient.get(UrlConfig.getUrl(ApiEndpoint.GET_USER_PHOTO_LIST)
                    + "?user_id=" + encode(userId)));
        } catch (Exception e) {
            throw new DataException();
        }
        if (reply.optInt("o", -1) != 0) {
            throw new DataException(reply.optString("m", "invalid data"));
        }
        ArrayList<AlbumPhoto> photos = new ArrayList<>();
        JSONArray rows = reply.optJSONArray("a");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                AlbumPhoto photo = new AlbumPhoto();
                photo.setUrl(row.optString("a1", ""));
                photo.setThumbUrl(row.optString("a2", ""));
                photo.setId(row.optString("a3", ""));
                photo.setPhotoId(row.optString("a3", ""));
                photo.setUserId(userId);
                photos.add(photo);
            }
        }
        return photos;
    }

    /** Uploads one picture file to the user's album; the reply is "status|url|thumbUrl|photoId". */
    public String uploadPhoto(String userId, String path) throws Exception {
        return upload("user_id=" + encode(userId), path);
    }

    /**
     * Uploads the pictures one by one with their description and gives the rows as one reply, in
     * upload order: {"o":"0","a":[{"a1":url,"a2":thumbUrl,"a3":id}, ...]}, or {"o":status} of the
     * first upload that failed. Entries that are no file (the add tile) are skipped.
     */
    public String uploadPhotos(String userToken, ArrayList<String> paths, String description) throws Exception {
        JSONArray rows = new JSONArray();
        String query = "user_token=" + encode(userToken) + "&desc=" + encode(description);
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            String reply = upload(query, path);
            String[] parts = reply == null ? new String[0] : reply.split("\\|");
            if (parts.length < 4 || !"0".equals(parts[0].trim())) {
                return new JSONObject().put("o", parts.length > 0 ? parts[0].trim() : "-1").toString();
            }
            rows.put(new JSONObject().put("a1", parts[1]).put("a2", parts[2]).put("a3", parts[3]));
        }
        return new JSONObject().put("o", "0").put("a", rows).toString();
    }

    private String upload(String query, String path) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        return httpClient.sendPostForString(UrlConfig.getUrl(ApiEndpoint.UPLOAD_ALBUM_PHOTO) + "?" + query,
                readFile(path));
    }

    private static byte[] readFile(String path) throws Exception {
        try (InputStream in = new FileInputStream(path);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text != null ? text : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
