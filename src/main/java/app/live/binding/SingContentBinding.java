/*
 * Binds live_sing_content, whose root is a ConstraintLayout rather than a LinearLayout, holding a
 * Guideline, a song_container FrameLayout and an lm_user RecyclerView. inflate builds the layout
 * detached and passes it to bind. bind finds the three children in order and throws a
 * NullPointerException naming the first missing one.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_sing_content.
 */
public final class SingContentBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        // Typed ConstraintLayout, matching the cast made in bind.
        return root;
    }

    @NonNull
    public static SingContentBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.guide_line;
        // A Guideline is looked up like any other view, so the layout must give it the guide_line
        // id.
        final Guideline guideLine = ViewBindings.findChildViewById( view, id );
        if( guideLine != null ) {
            id = R.id.song_container;
            final FrameLayout songContainer = ViewBindings.findChildViewById( view, id );
            if( songContainer != null ) {
                id = R.id.lm_user;
                final RecyclerView lmUser = ViewBindings.findChildViewById( view, id );
                if( lmUser != null ) {
                    // Casting to ConstraintLayout needs the bound view to be one; a different root
                    // type throws ClassCastException.
                    return new SingContentBinding( (ConstraintLayout) view, guideLine, songContainer, lmUser );
                }
            }
        }
        // Example: with guide_line and song_container present but lm_user absent, id holds
        // R.id.lm_user when this line runs.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final Guideline guideLine;
    @NonNull
    public final FrameLayout songContainer;
    @NonNull
    public final RecyclerView lmUser;

    @NonNull
    public static SingContentBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_sing_content, parent, false );
        // parent must be non-null when attachToParent is true.
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private SingContentBinding(@NonNull final ConstraintLayout root, @NonNull final Guideline guideLine, @NonNull final FrameLayout songContainer, @NonNull final RecyclerView lmUser)
    {
        this.root = root;
        this.guideLine = guideLine;
        this.songContainer = songContainer;
        this.lmUser = lmUser;
    }
}
