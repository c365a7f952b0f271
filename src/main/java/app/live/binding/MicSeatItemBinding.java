/*
 * Binds one live_mic_seat_item: a LinearLayout with an avatar image, a mute image, a text1
 * TextView and a button1 view typed as TextView. inflate inflates the item detached, adds it to
 * parent on request and binds it. bind checks the four children in order and throws if any is
 * absent, naming the first missing one.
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
 * Binds live_mic_seat_item.
 */
public final class MicSeatItemBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static MicSeatItemBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.user_avatar;
        final ImageView userAvatar = ViewBindings.findChildViewById( view, id );
        if( userAvatar != null ) {
            id = R.id.user_mute;
            final ImageView userMute = ViewBindings.findChildViewById( view, id );
            if( userMute != null ) {
                id = android.R.id.text1;
                final TextView text1 = ViewBindings.findChildViewById( view, id );
                if( text1 != null ) {
                    id = android.R.id.button1;
                    // Unlike the Button in LiveMicItemBinding, button1 is typed TextView here, so
                    // the layout may use any TextView subclass under that id.
                    final TextView button1 = ViewBindings.findChildViewById( view, id );
                    if( button1 != null ) {
                        // The root cast needs a LinearLayout; another type throws
                        // ClassCastException.
                        return new MicSeatItemBinding( (LinearLayout) view, userAvatar, userMute, text1, button1 );
                    }
                }
            }
        }
        // getResourceName turns the stored int id back into its resource name for the message, so
        // the message reflects whichever lookup failed first.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final ImageView userAvatar;
    @NonNull
    public final ImageView userMute;
    @NonNull
    public final TextView text1;
    @NonNull
    public final TextView button1;

    @NonNull
    public static MicSeatItemBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_mic_seat_item, parent, false );
        // parent must not be null when attachToParent is true.
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private MicSeatItemBinding(@NonNull final LinearLayout root, @NonNull final ImageView userAvatar, @NonNull final ImageView userMute, @NonNull final TextView text1, @NonNull final TextView button1)
    {
        this.root = root;
        this.userAvatar = userAvatar;
        this.userMute = userMute;
        this.text1 = text1;
        this.button1 = button1;
    }
}
