package wd;

import com.facebook.imagepipeline.image.ImageInfo;

/** Hands on Fresco's ImageInfo (of a loaded image) under the short name its callers use. */
public final class h_2 {
    final ImageInfo info;

    public h_2(ImageInfo info) {
        this.info = info;
    }

    public int getWidth() {
        return info.getWidth();
    }

    public int getHeight() {
        return info.getHeight();
    }
}
