/*
 * Binds one row of the audience list under its LinearLayout root. The avatar, name and level views
 * are looked up in that order, and bind throws with the id of the first missing one. inflate
 * creates the row with the parent's layout params and binds it, adding it to the parent only when
 * attachToParent is true.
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
 * Binds live_audience_item.
 */
public final class AudienceItemBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static AudienceItemBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.user_avatar;
        // Each lookup runs only after the one before it succeeded. For example, with no user_name
        // the user_level lookup never runs, and the error names user_name.
        final ImageView userAvatar = ViewBindings.findChildViewById( view, id );
        if( userAvatar != null ) {
            id = R.id.user_name;
            final TextView userName = ViewBindings.findChildViewById( view, id );
            if( userName != null ) {
                id = R.id.user_level;
                final ImageView userLevel = ViewBindings.findChildViewById( view, id );
                if( userLevel != null ) {
                    // Throws ClassCastException unless the row's root is a LinearLayout.
                    return new AudienceItemBinding( (LinearLayout) view, userAvatar, userName, userLevel );
                }
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final ImageView userAvatar;
    @NonNull
    public final TextView userName;
    @NonNull
    public final ImageView userLevel;

    @NonNull
    public static AudienceItemBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Attaching is left to the line below, so bind always receives the row's own root rather
        // than the parent.
        final View view = inflater.inflate( R.layout.live_audience_item, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private AudienceItemBinding(@NonNull final LinearLayout root, @NonNull final ImageView userAvatar, @NonNull final TextView userName, @NonNull final ImageView userLevel)
    {
        this.root = root;
        this.userAvatar = userAvatar;
        this.userName = userName;
        this.userLevel = userLevel;
    }
}
