package nc;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Sets up Fresco once: later calls, and calls after the app set it up elsewhere, do nothing. */
public final class c_2 {
    private c_2() {
    }

    /** initialize, once */
    public static void d(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
