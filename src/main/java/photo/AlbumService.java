package photo;

import android.app.Activity;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.HostUrl;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.SecureFileUtils;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import exception.NetworkException;
import model.AlbumPhoto;

/**
 * Uploading pictures picked on the device into the album, with a description, and the picture
 * browser over them before (file paths) and after (uploaded photos) the upload.
 */
public class AlbumService {

    private final HttpClientUtil client = new HttpClientUtil();

    /** Opens the picture browser over pictures picked on the device. */
    public static void previewPhoto(int position, ArrayList<String> paths, ArrayList<Rect> rects, Activity activity) {
        album.AlbumService.showPreview(position, paths, rects, activity);
    }

    /**
     * Uploads the pictures in order, one request each, and answers as the upload screen reads it:
     * {"o":"0","a":[{a1 url, a2 thumbnail url, a3 id}, ...]} in the order of paths; the first
     * failed reply is returned as it came.
     */
    public String uploadPhotos(String token, ArrayList<String> paths, String description) throws Exception {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        JSONArray uploaded = new JSONArray();
        for (String path : paths) {
            byte[] data = SecureFileUtils.readFileBytes(path);
            if (data == null) {
                continue;
            }
            String reply = client.post(UrlConfig.getBaseUrl(HostUrl.URL_HEAD_UP) + "/api/UploadAlbumPhotos"
                    + "?token=" + URLEncoder.encode(token != null ? token : "", "UTF-8")
                    + "&description=" + URLEncoder.encode(description != null ? description : "", "UTF-8"), data);
            JSONObject json = new JSONObject(reply);
            if (!"0".equals(json.optString("o"))) {
                return reply;
            }
            JSONArray rows = json.optJSONArray("a");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                uploaded.put(rows.get(i));
            }
        }
        return new JSONObject().put("o", "0").put("a", uploaded).toString();
    }

    /** Opens the picture browser on an uploaded photo. */
    public void openPhoto(int position, String token, ArrayList<AlbumPhoto> photos, Activity activity, boolean canEdit) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        AlbumPictureBrowserActivity.launch(activity, photos, null, position, canEdit, null, 0);
    }
}
