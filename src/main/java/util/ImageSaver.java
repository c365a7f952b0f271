package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/** Saves pictures the user asked to keep into the device's photo gallery. */
public final class ImageSaver {

    private ImageSaver() {
    }

    /** Writes bitmap to the gallery as a new picture; true when it was stored. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return false;
        }
        String title = "hero_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null) != null;
    }
}
