/*
 * Wraps the live_layout_loading layout, a MaterialCardView whose single required child is the
 * loading_text TextView. Both inflate forms create the card, and bind checks the child and then
 * casts the root.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.hero.ui.R;
import com.google.android.material.card.MaterialCardView;

import m3.PageBinding;
import m3.ViewBindings;

public final class LiveLoadingBinding
    implements PageBinding
{
    @Override
    @NonNull
    public MaterialCardView getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveLoadingBinding bind(@NonNull final View view)
    {
        // R is final here because only one id is looked up, so it never changes before the throw.
        final int R = com.app.hero.ui.R.id.loading_text;
        final TextView loadingText = (TextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.loading_text ) );
        if( loadingText != null ) {
            // A root that is not a MaterialCardView throws ClassCastException here, after the
            // child was found.
            return new LiveLoadingBinding( ( (MaterialCardView)( view ) ), loadingText );
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final MaterialCardView root;

    @NonNull
    public final TextView loadingText;


    @NonNull
    public final static LiveLoadingBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_layout_loading, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    @NonNull
    public final static LiveLoadingBinding inflate(@NonNull final LayoutInflater inflater)
    {
        // With a null parent and no attach, the root gets no layout params from a parent, and the
        // caller must add it to a container itself.
        return inflate( inflater, null, ( false ) );
    }


    private LiveLoadingBinding(@NonNull final MaterialCardView root, @NonNull final TextView loadingText)
    {
        this.root = root;
        this.loadingText = loadingText;
    }
}
