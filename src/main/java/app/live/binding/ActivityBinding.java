package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import m3.PageBinding;
import m3.ViewBindings;
import widget.LiveDrawerLayout;

/**
 * The room screen (layout activity_live): the drawer root, the room content, the side panel frame,
 * the bottom bar and the auto-gifts button. The header and user bar are bound over the same root
 * by RoomHeaderBinding and UserBinding.
 */
public final class ActivityBinding
    implements PageBinding
{
    /** The bottom bar with the room's buttons. */
    public static final class BottomBar
    {
        @NonNull
        public final ViewGroup root;

        BottomBar(@NonNull final View root)
        {
            this.root = (ViewGroup) root;
        }
    }

    @NonNull
    public final LiveDrawerLayout root;

    @NonNull
    public final View content;

    @NonNull
    public final FrameLayout widgetFrame;

    @NonNull
    public final BottomBar bottomAppBar;

    @NonNull
    public final TextView autoGifts;

    private ActivityBinding(@NonNull final LiveDrawerLayout root, @NonNull final View content, @NonNull final FrameLayout widgetFrame, @NonNull final View bottomAppBar, @NonNull final TextView autoGifts)
    {
        this.root = root;
        this.content = content;
        this.widgetFrame = widgetFrame;
        this.bottomAppBar = new BottomBar( bottomAppBar );
        this.autoGifts = autoGifts;
    }

    @Override
    @NonNull
    public LiveDrawerLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static ActivityBinding inflate(@NonNull final LayoutInflater inflater)
    {
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent)
    {
        final View root = inflater.inflate( com.app.hero.ui.R.layout.activity_live, parent, false );
        if( attachToParent ) {
            parent.addView( root );
        }
        return bind( root );
    }

    @NonNull
    public static ActivityBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = com.app.hero.ui.R.id.content;
        final View content = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.content );
        if( content != null ) {
            R = com.app.hero.ui.R.id.widget_frame;
            final FrameLayout widgetFrame = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.widget_frame );
            if( widgetFrame != null ) {
                R = com.app.hero.ui.R.id.bottomAppBar;
                final View bottomAppBar = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.bottomAppBar );
                if( bottomAppBar != null ) {
                    R = com.app.hero.ui.R.id.autoGifts;
                    final TextView autoGifts = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.autoGifts );
                    if( autoGifts != null ) {
                        return new ActivityBinding( (LiveDrawerLayout) view, content, widgetFrame, bottomAppBar, autoGifts );
                    }
                }
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }
}
