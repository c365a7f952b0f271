package m3;

import android.view.View;

/** Typed child lookup for bindings: the view with this id below root, or null. */
public final class ViewLookup {

    private ViewLookup() {
    }

    public static <T extends View> T findChild(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
