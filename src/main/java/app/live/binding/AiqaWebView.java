/*
 * inflate builds live_font_scale with the parent's layout params, attaches it only if asked, and
 * passes it to bind. bind requires a Slider under the framework progress id and wraps the
 * ConstraintLayout root together with it.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.slider.Slider;

import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_font_scale, the room's lyric font size panel: one slider over the levels 0 to 2.
 */
public final class AiqaWebView
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static AiqaWebView bind(@NonNull final View view)
    {
        // The slider is found under the framework id android.R.id.progress, not an app id. If it
        // is missing, bind throws with that id's name.
        final Slider slider = (Slider)( ViewBindings.findChildViewById( view, android.R.id.progress ) );
        if( slider != null ) {
            // The root must be a ConstraintLayout, or this cast throws.
            return new AiqaWebView( ( (ConstraintLayout)( view ) ), slider );
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( android.R.id.progress ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final Slider slider;

    @NonNull
    public final static AiqaWebView inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_font_scale, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }

    private AiqaWebView(@NonNull final ConstraintLayout root, @NonNull final Slider slider)
    {
        this.root = root;
        this.slider = slider;
    }
}
