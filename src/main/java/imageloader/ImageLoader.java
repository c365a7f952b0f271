package imageloader;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Shortened name of Fresco's entry points as the photo preview uses them. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Fresco.initialize, once per process. */
    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }

    /** Fresco.newDraweeControllerBuilder */
    public static RequestBuilder newBuilder() {
        return new RequestBuilder(Fresco.newDraweeControllerBuilder());
    }
}
