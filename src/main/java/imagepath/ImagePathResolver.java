package imagepath;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.ids.AppContext;

/** Turns the Uri of a picked image into a file path that can be read and uploaded. */
public final class ImagePathResolver {

    private static final ImagePathResolver INSTANCE = new ImagePathResolver();

    private ImagePathResolver() {
    }

    public static ImagePathResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The file behind [uri]: its own path for a file Uri, the media store's path for a content
     * Uri when it has one, else a copy in the cache directory (always a copy when [forceCopy]).
     * Null when the Uri cannot be read.
     */
    public String resolvePath(Uri uri, boolean forceCopy) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !forceCopy) {
            return uri.getPath();
        }
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) return null;
        if (!forceCopy) {
            String path = queryDataColumn(context, uri);
            if (path != null && new File(path).canRead()) return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException ignored) {
            // providers without a data column
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File out = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
