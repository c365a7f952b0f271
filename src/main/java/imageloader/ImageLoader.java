package imageloader;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Sets up Fresco once: later calls, and calls after the app set it up elsewhere, do nothing. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Fresco.initialize, once per process. */
    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
