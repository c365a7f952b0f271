/*
 * Binds live_gift_panel: its FrameLayout root and an inner FrameLayout under the framework id
 * android.R.id.custom. inflate builds the tree and then binds it, and bind throws naming that id
 * if the inner frame is absent.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_gift_panel.
 */
public final class GiftPanelBinding
    implements PageBinding
{
    @Override
    @NonNull
    public FrameLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static GiftPanelBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = android.R.id.custom;
        // The inner frame is found by a framework id, so the layout must declare it as
        // @android:id/custom.
        final FrameLayout custom = ViewBindings.findChildViewById( view, id );
        if( custom != null ) {
            // Both the root and the inner view must be FrameLayouts; the root cast throws
            // otherwise.
            return new GiftPanelBinding( (FrameLayout) view, custom );
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final FrameLayout root;

    @NonNull
    public final FrameLayout custom;

    @NonNull
    public static GiftPanelBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_gift_panel, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private GiftPanelBinding(@NonNull final FrameLayout root, @NonNull final FrameLayout custom)
    {
        this.root = root;
        this.custom = custom;
    }
}
