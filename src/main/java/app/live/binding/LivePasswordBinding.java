/*
 * Wraps the live_layout_input_password layout, a FrameLayout holding one AppCompatEditText under
 * the platform id android.R.id.edit. Both inflate forms create the view and pass it to bind, which
 * returns the holder or throws if the field is absent.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewBindings;

public final class LivePasswordBinding
    implements PageBinding
{
    @Override
    @NonNull
    public FrameLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LivePasswordBinding bind(@NonNull final View view)
    {
        final int R = android.R.id.edit;
        final AppCompatEditText editText = (AppCompatEditText)( ViewBindings.findChildViewById( view, android.R.id.edit ) );
        if( editText != null ) {
            return new LivePasswordBinding( ( (FrameLayout)( view ) ), editText );
        }
        // The message names the platform id: Missing required view with ID: android:id/edit.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final FrameLayout root;

    @NonNull
    public final AppCompatEditText editText;


    @NonNull
    public final static LivePasswordBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Passing parent with false only supplies layout params for the FrameLayout; attaching is
        // decided on the next line.
        final View view = inflater.inflate( R.layout.live_layout_input_password, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    @NonNull
    public final static LivePasswordBinding inflate(@NonNull final LayoutInflater inflater)
    {
        // This is shorthand for inflating with no parent. Nothing is attached, and the returned
        // root must be added by the caller.
        return inflate( inflater, null, ( false ) );
    }


    private LivePasswordBinding(@NonNull final FrameLayout root, @NonNull final AppCompatEditText editText)
    {
        this.root = root;
        this.editText = editText;
    }
}
