/*
 * Wraps the live_cp_live_tuning_switch layout, a ConstraintLayout holding a title text and a
 * SwitchMaterial under the platform ids title and toggle. inflate creates the view and passes it
 * to bind. bind looks up the title first and the toggle second, and throws naming whichever it
 * finds missing first.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import m3.PageBinding;
import m3.ViewBindings;

public final class LiveTuningSwitchBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveTuningSwitchBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.title;
        final AppCompatTextView title = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.title ) );
        if( title != null ) {
            R = android.R.id.toggle;
            // The view under android.R.id.toggle must be a SwitchMaterial, or this cast throws
            // ClassCastException.
            final SwitchMaterial toggle = (SwitchMaterial)( ViewBindings.findChildViewById( view, android.R.id.toggle ) );
            if( toggle != null ) {
                // The root cast happens after both children are found, so a root of the wrong type
                // fails only here.
                return new LiveTuningSwitchBinding( ( (ConstraintLayout)( view ) ), title, toggle );
            }
        }
        // Worked case: if the title is found but the toggle is not, R is android.R.id.toggle and
        // the message ends in android:id/toggle.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final SwitchMaterial toggle;


    @NonNull
    public final static LiveTuningSwitchBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Passing parent with false gives the root layout params without attaching it; a null
        // parent with attachToParent true makes addView throw.
        final View view = inflater.inflate( R.layout.live_cp_live_tuning_switch, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private LiveTuningSwitchBinding(@NonNull final ConstraintLayout root, @NonNull final AppCompatTextView title, @NonNull final SwitchMaterial toggle)
    {
        this.root = root;
        this.title = title;
        this.toggle = toggle;
    }
}
