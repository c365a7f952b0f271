/*
 * Binds one live_share_item, a LinearLayout with an icon ImageView and a label TextView. inflate
 * inflates the item detached and passes it to bind, which finds both children and throws if one is
 * missing.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_share_item.
 */
public final class ShareItemBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static ShareItemBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        // The icon is checked first, so when both children are missing the message names icon.
        id = R.id.icon;
        final ImageView icon = ViewBindings.findChildViewById( view, id );
        if( icon != null ) {
            id = R.id.label;
            final TextView label = ViewBindings.findChildViewById( view, id );
            if( label != null ) {
                // The root must be a LinearLayout for this cast.
                return new ShareItemBinding( (LinearLayout) view, icon, label );
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView label;

    @NonNull
    public static ShareItemBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Passing false keeps inflate returning the item rather than parent. parent is only used
        // for layout params, and attaching happens on the next line when asked.
        final View view = inflater.inflate( R.layout.live_share_item, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private ShareItemBinding(@NonNull final LinearLayout root, @NonNull final ImageView icon, @NonNull final TextView label)
    {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }
}
