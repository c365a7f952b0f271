package album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.ids.AppContext;
import app.util.BitmapLoader;

/**
 * Local copies of pictures picked from the device for posting: the picked picture as a file, and
 * its compressed upload copy, both in the app's cache.
 */
public class PicStorage {

    private static PicStorage instance;

    public static synchronized PicStorage getInstance() {
        if (instance == null) {
            instance = new PicStorage();
        }
        return instance;
    }

    private static File cacheDir() {
        Context context = AppContext.INSTANCE.getContext();
        File dir = new File(context.getCacheDir(), "picked_pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file path of a picked picture: the media store's path when it has one, otherwise a copy
     * of the content in the cache. With copy set the content is always copied. Null when unreadable.
     */
    public String getPathFromUri(Uri uri, boolean copy) {
        if (uri == null) {
            return null;
        }
        Context context = AppContext.INSTANCE.getContext();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!copy) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File target = new File(cacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An upload copy of a picture file (see compressImage), never the file itself, since the
     * uploader deletes it afterwards. With deleteSource set the picture was a temporary one (a
     * camera shot or a crop) and is removed once copied. Null when it cannot be decoded.
     */
    public String copyForUpload(String path, boolean deleteSource) {
        String copy = compressImage(path, false);
        if (copy != null && deleteSource) {
            new File(path).delete();
        }
        return copy;
    }

    /**
     * A JPEG copy of the picture for upload (scaled down, rotated upright), or the picture itself
     * when keepOriginal is set. Null when it cannot be decoded.
     */
    public String compressImage(String path, boolean keepOriginal) {
        if (path == null) {
            return null;
        }
        if (keepOriginal) {
            return path;
        }
        File target = new File(cacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        return BitmapLoader.compressImage(path, target.getAbsolutePath()) ? target.getAbsolutePath() : null;
    }
}
