/*
 * Binds the room user bar to typed fields. bind takes an already inflated view and finds the six
 * children in order, from user_preview_bar to circle_view, building the binding only when all are
 * present. There is no inflate, so the caller supplies the view. The root is kept as a plain View,
 * so any container type can be bound without a cast.
 */
package app.live.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import m3.PageBinding;
import m3.ViewBindings;
import widget.AvatarListView;

/**
 * The room's user bar (the preview bar with the user and song counts and the avatars of the users
 * present), bound over views already inflated in the room layout. avatarList and
 * avatarRecyclerView name the same avatar row.
 */
public final class UserBinding
    implements PageBinding
{
    @Override
    @NonNull
    public View getRoot()
    {
        // Returns the view passed to bind, whatever its type.
        return root;
    }

    @NonNull
    public static UserBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = com.app.hero.ui.R.id.user_preview_bar;
        // The local named R holds the id of the view being looked up. Inside this method it hides
        // the R class, so every id must be written with the full com.app.hero.ui.R path.
        final View userPreviewBar = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.user_preview_bar );
        if( userPreviewBar != null ) {
            R = com.app.hero.ui.R.id.user_preview_bar_group;
            final View userPreviewBarGroup = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.user_preview_bar_group );
            if( userPreviewBarGroup != null ) {
                R = com.app.hero.ui.R.id.user_count_text;
                final TextView userCountText = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.user_count_text );
                if( userCountText != null ) {
                    R = com.app.hero.ui.R.id.song_count_text;
                    final TextView songCountText = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.song_count_text );
                    if( songCountText != null ) {
                        R = com.app.hero.ui.R.id.avatar_list;
                        // The avatar row is typed AvatarListView, so the avatar_list view in the
                        // layout must be of that type for the assignment to succeed.
                        final AvatarListView avatarList = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.avatar_list );
                        if( avatarList != null ) {
                            R = com.app.hero.ui.R.id.circle_view;
                            final View circleView = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.circle_view );
                            if( circleView != null ) {
                                // view is passed as the root unchanged; unlike the inflated
                                // bindings, it is not cast.
                                return new UserBinding( view, userPreviewBar, userPreviewBarGroup, userCountText, songCountText, avatarList, circleView );
                            }
                        }
                    }
                }
            }
        }
        // Example: if user_count_text is missing, R holds its id from the preceding assignment,
        // and the message ends with that id's resource name.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final View root;

    @NonNull
    public final View userPreviewBar;
    @NonNull
    public final View userPreviewBarGroup;
    @NonNull
    public final TextView userCountText;
    @NonNull
    public final TextView songCountText;
    @NonNull
    public final AvatarListView avatarList;
    @NonNull
    public final AvatarListView avatarRecyclerView;
    @NonNull
    public final View circleView;

    private UserBinding(@NonNull final View root, @NonNull final View userPreviewBar, @NonNull final View userPreviewBarGroup, @NonNull final TextView userCountText, @NonNull final TextView songCountText, @NonNull final AvatarListView avatarList, @NonNull final View circleView)
    {
        this.root = root;
        this.userPreviewBar = userPreviewBar;
        this.userPreviewBarGroup = userPreviewBarGroup;
        this.userCountText = userCountText;
        this.songCountText = songCountText;
        this.avatarList = avatarList;
        this.avatarRecyclerView = avatarList;
        this.circleView = circleView;
    }
}
