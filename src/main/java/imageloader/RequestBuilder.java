package imageloader;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

/** Fresco's PipelineDraweeControllerBuilder under the short name its caller uses. */
public final class RequestBuilder {
    private final PipelineDraweeControllerBuilder builder;

    RequestBuilder(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
    }

    public RequestBuilder setUri(Uri uri) {
        builder.setUri(uri);
        return this;
    }

    public RequestBuilder setOldController(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    public RequestBuilder setAutoPlay(boolean autoPlay) {
        builder.setAutoPlayAnimations(autoPlay);
        return this;
    }

    public RequestBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        builder.setControllerListener(listener);
        return this;
    }

    public DraweeController build() {
        return builder.build();
    }
}
