/*
 * Wraps the live_cp_live_tuning layout and keeps only its LinearLayout root. No children are
 * looked up, so bind just checks the root for null and casts it.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.app.hero.ui.R;

import java.util.Objects;

import m3.PageBinding;

public final class LiveTuningBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveTuningBinding bind(@NonNull final View view)
    {
        // A null view throws NullPointerException with the message rootView. A view that is not a
        // LinearLayout throws ClassCastException.
        return new LiveTuningBinding( ( (LinearLayout)( Objects.requireNonNull( view, "rootView" ) ) ) );
    }

    private final LinearLayout root;


    @NonNull
    public final static LiveTuningBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_cp_live_tuning, parent, ( false ) );
        // With attachToParent true, parent must be non-null or addView throws.
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private LiveTuningBinding(@NonNull final LinearLayout root)
    {
        this.root = root;
    }
}
