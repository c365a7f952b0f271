/*
 * Binds one live_mic_item row: a LinearLayout with an avatar, a name TextView, a level badge and
 * two Buttons under the framework ids button1 and button2. bind finds the five children in order
 * and returns the binding only when none is missing. inflate inflates the row and routes it
 * through bind.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_mic_item.
 */
public final class LiveMicItemBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static LiveMicItemBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        // The chain of nested checks stops at the first missing child, leaving id set to that
        // child's id for the exception.
        id = R.id.user_avatar;
        final ImageView userAvatar = ViewBindings.findChildViewById( view, id );
        if( userAvatar != null ) {
            id = R.id.user_name;
            final TextView userName = ViewBindings.findChildViewById( view, id );
            if( userName != null ) {
                id = R.id.user_level;
                final ImageView userLevel = ViewBindings.findChildViewById( view, id );
                if( userLevel != null ) {
                    // Both buttons are typed Button, so the layout's button1 and button2 must be
                    // Buttons or a subclass. A plain TextView under that id would fail with
                    // ClassCastException when the lookup result is assigned.
                    id = android.R.id.button1;
                    final Button button1 = ViewBindings.findChildViewById( view, id );
                    if( button1 != null ) {
                        id = android.R.id.button2;
                        final Button button2 = ViewBindings.findChildViewById( view, id );
                        if( button2 != null ) {
                            return new LiveMicItemBinding( (LinearLayout) view, userAvatar, userName, userLevel, button1, button2 );
                        }
                    }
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
    public final Button button1;
    @NonNull
    public final Button button2;

    @NonNull
    public static LiveMicItemBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // The item is inflated detached so the returned view is the row itself; with a non-null
        // parent, its layout params still come from that parent.
        final View view = inflater.inflate( R.layout.live_mic_item, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private LiveMicItemBinding(@NonNull final LinearLayout root, @NonNull final ImageView userAvatar, @NonNull final TextView userName, @NonNull final ImageView userLevel, @NonNull final Button button1, @NonNull final Button button2)
    {
        this.root = root;
        this.userAvatar = userAvatar;
        this.userName = userName;
        this.userLevel = userLevel;
        this.button1 = button1;
        this.button2 = button2;
    }
}
