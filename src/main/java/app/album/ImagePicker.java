package app.album;

import android.net.Uri;

import album.PicStorage;

/** The album screen's access to picked pictures, under the names it calls them by. */
public class ImagePicker extends PicStorage {

    private static ImagePicker instance;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** The upload copy of a picture file; see {@link PicStorage#copyForUpload}. */
    public String resolvePath(String path, boolean deleteSource) {
        return copyForUpload(path, deleteSource);
    }

    /** The file of a picture picked from the gallery; see {@link PicStorage#getPathFromUri}. */
    public String resolveUriPath(Uri uri, boolean copy) {
        return getPathFromUri(uri, copy);
    }
}
