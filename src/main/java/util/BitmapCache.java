package util;

import android.graphics.Bitmap;

/**
 * A fixed set of bitmaps looked up by index, such as the family level badges; release recycles
 * them all.
 */
public class BitmapCache {
    private Bitmap[] bitmaps = new Bitmap[0];

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps != null ? bitmaps : new Bitmap[0];
    }

    /** The bitmap at index, or null outside the set or when it failed to load. */
    public Bitmap get(int index) {
        if (index < 0 || index >= bitmaps.length) {
            return null;
        }
        return bitmaps[index];
    }

    public void release() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps = new Bitmap[0];
    }
}
