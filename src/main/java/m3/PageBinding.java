package m3;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** A view binding: holds the views of one layout, found once, and hands out its root. */
public interface PageBinding extends ViewBinding {
    View getRoot();
}
