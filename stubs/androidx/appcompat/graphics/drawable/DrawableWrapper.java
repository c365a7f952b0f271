// Stand-in for appcompat's androidx.appcompat.graphics.drawable.DrawableWrapper, which no served appcompat still has
// (1.6 renamed it DrawableWrapperCompat): hands the wrapping on to DrawableWrapperCompat.
package androidx.appcompat.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableWrapper extends DrawableWrapperCompat {
    public DrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
