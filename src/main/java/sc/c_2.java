package sc;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco's BaseControllerListener under the short name its callers use: b() is onFinalImageSet, with
 * the image info handed on as wd.h_2, and c() is onFailure.
 */
public class c_2<T> extends BaseControllerListener<ImageInfo> {
    /** onFinalImageSet */
    public void b(String id, T imageInfo, Animatable animatable) {
    }

    /** onFailure */
    public void c(String id, Throwable throwable) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        b(id, (T) (imageInfo == null ? null : new wd.h_2(imageInfo)), animatable);
    }

    @Override
    public final void onFailure(String id, Throwable throwable) {
        c(id, throwable);
    }
}
