package nc;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

/** Fresco's PipelineDraweeControllerBuilder under the short names its callers use. */
public final class e_2 {
    private final PipelineDraweeControllerBuilder builder;

    e_2(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    /** setUri */
    public e_2 b(Uri uri) {
        builder.setUri(uri);
        return this;
    }

    /** setOldController */
    public e_2 a(DraweeController oldController) {
        builder.setOldController(oldController instanceof sc.a_2 ? ((sc.a_2) oldController).controller : oldController);
        return this;
    }

    /** setControllerListener */
    public e_2 A(sc.c_2<?> listener) {
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                listener.onFinalImageSet(id, imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                listener.onFailure(id, throwable);
            }
        });
        return this;
    }

    /** setAutoPlayAnimations */
    public e_2 y(boolean autoPlay) {
        builder.setAutoPlayAnimations(autoPlay);
        return this;
    }

    public sc.a_2 build() {
        return new sc.a_2(builder.build());
    }
}
