/*
 * Turns the inflated activity_live tree into typed fields. bind looks up each required view once
 * and fails fast with the id of the first missing one, and inflate creates the tree and then binds
 * it. The bottom bar is wrapped in a BottomBar whose single instance is shared by two fields. All
 * fields are final and set only in the constructor.
 */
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
import com.app.hero.ui.page.live.decorate.StageBackground;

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

        /** The bar's own background, which the stage theme swaps. */
        @NonNull
        public final View barBackground;

        @NonNull
        public final View gift;

        @NonNull
        public final View chat;

        @NonNull
        public final View sing;

        @NonNull
        public final View more;

        /**
         * The bar's root view serves as both root and barBackground. Its four buttons are looked
         * up by id inside the bar only.
         */
        BottomBar(@NonNull final View root)
        {
            // Throws ClassCastException if the view found as bottomAppBar is not a ViewGroup.
            this.root = (ViewGroup) root;
            this.barBackground = root;
            this.gift = root.findViewById( com.app.hero.ui.R.id.giftButton );
            this.chat = root.findViewById( com.app.hero.ui.R.id.chatButton );
            this.sing = root.findViewById( com.app.hero.ui.R.id.singButton );
            this.more = root.findViewById( com.app.hero.ui.R.id.moreButton );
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

    /** The same bottom bar, under the name the stage theme uses. */
    @NonNull
    public final BottomBar bottomBar;

    @NonNull
    public final StageBackground stageBackground;

    @NonNull
    public final TextView autoGifts;

    private ActivityBinding(@NonNull final LiveDrawerLayout root, @NonNull final View content, @NonNull final FrameLayout widgetFrame, @NonNull final View bottomAppBar, @NonNull final TextView autoGifts, @NonNull final StageBackground stageBackground)
    {
        this.root = root;
        this.content = content;
        this.widgetFrame = widgetFrame;
        // One BottomBar is built and then shared, so bottomAppBar and bottomBar are the same
        // object and reach the same views.
        this.bottomAppBar = new BottomBar( bottomAppBar );
        this.bottomBar = this.bottomAppBar;
        this.stageBackground = stageBackground;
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
        // With no parent, the layout's root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate( inflater, null, false );
    }

    @NonNull
    public static ActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent)
    {
        // Inflating against the parent without attaching still gives the root the parent's layout
        // params. The root is added by hand only when attachToParent is true, and that case needs
        // a non-null parent.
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
        // Views are looked up in a fixed order: content, widget_frame, bottomAppBar, autoGifts,
        // then stage_background. Each lookup runs only after the one before it found its view.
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
                        R = com.app.hero.ui.R.id.stage_background;
                        final StageBackground stageBackground = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.stage_background );
                        if( stageBackground != null ) {
                            // The root is cast to LiveDrawerLayout, so bind accepts only this
                            // layout's root view.
                            return new ActivityBinding( (LiveDrawerLayout) view, content, widgetFrame, bottomAppBar, autoGifts, stageBackground );
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null, and R then holds that view's id. For example, a
        // missing autoGifts reports autoGifts even though the three views before it were found.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }
}
