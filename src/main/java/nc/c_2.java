package nc;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

/** Fresco under the short name its callers use. */
public final class c_2 {
    private c_2() {
    }

    /** initialize, once */
    public static void d(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }

    /** newDraweeControllerBuilder */
    public static e_2 h() {
        return new e_2(Fresco.newDraweeControllerBuilder());
    }

    /** getImagePipeline */
    public static Pipeline b() {
        return new Pipeline(Fresco.getImagePipeline());
    }

    /** The image pipeline, with a() clearing its memory caches. */
    public static final class Pipeline {
        private final ImagePipeline pipeline;

        Pipeline(ImagePipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** clearMemoryCaches */
        public void a() {
            pipeline.clearMemoryCaches();
        }
    }
}
