package m3;

import android.view.View;

/** A view binding: holds the views of one layout, found once, and hands out its root. */
public interface PageBinding extends a_2 {
    View getRoot();
}
