package m3;

import android.view.View;
import android.view.ViewGroup;

/** Lookups used by the generated-style bindings. */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the view with this id among the direct children of rootView, searching each child's
     * subtree, without matching rootView itself. Null if rootView is not a ViewGroup or no child holds it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
