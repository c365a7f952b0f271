/*
 * Gives the public chat row's seven child views typed fields, all found under the row's
 * LinearLayout root. inflate creates the row from live_public_message without attaching it and
 * hands it to bind. bind walks the children from the avatar through the bubble contents to
 * tv_content and constructs the binding only when all seven are found. A missing child ends the
 * walk with a NullPointerException naming it.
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
 * Binds live_public_message, one row of the room's public chat: the avatar, then a bubble
 * (content) holding the level badge, role tag, user name and private-chat tag (text1) above the
 * message text.
 */
public final class PublicMessageBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static PublicMessageBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id = R.id.user_avatar;
        // The avatar is looked up first. id was already set to its value in the declaration, so a
        // missing avatar is reported without any further assignment.
        final ImageView userAvatar = ViewBindings.findChildViewById( view, id );
        if( userAvatar != null ) {
            id = R.id.content;
            // content is typed LinearLayout, so the layout's content view must be a LinearLayout
            // or a subclass for this assignment to succeed.
            final LinearLayout content = ViewBindings.findChildViewById( view, id );
            if( content != null ) {
                id = R.id.user_level;
                final ImageView userLevel = ViewBindings.findChildViewById( view, id );
                if( userLevel != null ) {
                    id = R.id.user_role;
                    final TextView userRole = ViewBindings.findChildViewById( view, id );
                    if( userRole != null ) {
                        id = R.id.user_name;
                        // The user_name view lands in the field tvUserName, not userName as in the
                        // other row bindings.
                        final TextView tvUserName = ViewBindings.findChildViewById( view, id );
                        if( tvUserName != null ) {
                            id = android.R.id.text1;
                            final TextView text1 = ViewBindings.findChildViewById( view, id );
                            if( text1 != null ) {
                                id = R.id.tv_content;
                                final TextView tvContent = ViewBindings.findChildViewById( view, id );
                                if( tvContent != null ) {
                                    // All seven lookups succeeded; the root itself must be a
                                    // LinearLayout for this cast.
                                    return new PublicMessageBinding( (LinearLayout) view, userAvatar, content, userLevel, userRole, tvUserName, text1, tvContent );
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a row missing only tv_content passes the first six checks and leaves id at
        // R.id.tv_content, so the message ends with that id's resource name.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final ImageView userAvatar;
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final ImageView userLevel;
    @NonNull
    public final TextView userRole;
    @NonNull
    public final TextView tvUserName;
    @NonNull
    public final TextView text1;
    @NonNull
    public final TextView tvContent;

    @NonNull
    public static PublicMessageBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_public_message, parent, false );
        // When attachToParent is true, parent must be non-null; the row is added after parent's
        // existing children.
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private PublicMessageBinding(@NonNull final LinearLayout root, @NonNull final ImageView userAvatar, @NonNull final LinearLayout content,
                                 @NonNull final ImageView userLevel, @NonNull final TextView userRole, @NonNull final TextView tvUserName,
                                 @NonNull final TextView text1, @NonNull final TextView tvContent)
    {
        this.root = root;
        this.userAvatar = userAvatar;
        this.content = content;
        this.userLevel = userLevel;
        this.userRole = userRole;
        this.tvUserName = tvUserName;
        this.text1 = text1;
        this.tvContent = tvContent;
    }
}
