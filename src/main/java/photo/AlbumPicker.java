package photo;

import album.PicStorage;

/** The photo upload screen's access to picked pictures, under the names it calls them by. */
public class AlbumPicker extends PicStorage {

    private static AlbumPicker instance;

    public static synchronized AlbumPicker getInstance() {
        if (instance == null) {
            instance = new AlbumPicker();
        }
        return instance;
    }

    /** The upload copy of the camera's shot at path; see {@link PicStorage#copyForUpload}. */
    public String takePhoto(String path, boolean deleteSource) {
        return copyForUpload(path, deleteSource);
    }
}
