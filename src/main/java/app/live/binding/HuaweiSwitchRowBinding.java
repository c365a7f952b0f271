/*
 * Looks up the title, message and toggle in that order under the ConstraintLayout root and keeps
 * them in final fields. bind throws naming the first missing id. inflate builds the row with the
 * parent's layout params, attaches it only on request, and then binds it.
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

/**
 * Binds live_cp_huawei_switch_row: a title with a message line under it and a SwitchMaterial
 * toggle, all under framework ids.
 */
public final class HuaweiSwitchRowBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static HuaweiSwitchRowBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.title;
        // Inside bind, the int named R hides the imported R class; it holds the last id tried so
        // the error can report it. The casts throw ClassCastException if the views under these ids
        // are of other types.
        final AppCompatTextView title = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.title ) );
        if( title != null ) {
            R = android.R.id.message;
            final AppCompatTextView message = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.message ) );
            if( message != null ) {
                R = android.R.id.toggle;
                final SwitchMaterial toggle = (SwitchMaterial)( ViewBindings.findChildViewById( view, android.R.id.toggle ) );
                if( toggle != null ) {
                    // The root must be a ConstraintLayout, or this cast throws.
                    return new HuaweiSwitchRowBinding( ( (ConstraintLayout)( view ) ), title, message, toggle );
                }
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final AppCompatTextView message;
    @NonNull
    public final SwitchMaterial toggle;

    @NonNull
    public final static HuaweiSwitchRowBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Outside bind, R is again the app's resource class, so the layout id resolves normally.
        final View view = inflater.inflate( R.layout.live_cp_huawei_switch_row, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }

    private HuaweiSwitchRowBinding(@NonNull final ConstraintLayout root, @NonNull final AppCompatTextView title, @NonNull final AppCompatTextView message, @NonNull final SwitchMaterial toggle)
    {
        this.root = root;
        this.title = title;
        this.message = message;
        this.toggle = toggle;
    }
}
