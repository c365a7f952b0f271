package album;

import android.app.Activity;
import android.graphics.Rect;

import com.app.hero.ui.album.AlbumPictureBrowserActivity;

import java.util.ArrayList;

import model.AlbumPhoto;

/** Opens the picture browser over pictures picked on the device (file paths). */
public final class AlbumService {

    private AlbumService() {
    }

    public static void showPreview(int position, ArrayList<String> paths, ArrayList<Rect> rects, Activity activity) {
        ArrayList<AlbumPhoto> photos = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            photos.add(new AlbumPhoto(String.valueOf(i), path, path, null, true));
        }
        AlbumPictureBrowserActivity.launch(activity, photos, rects, position, false, null, 0);
    }
}
