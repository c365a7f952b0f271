/*
 * Wraps the live_cp_live_tuning_slider layout: a ConstraintLayout with a Slider and three
 * AppCompatTextView children. All four are found under platform ids, in the order message,
 * progress, summary, title. inflate creates the view and passes it to bind. bind either builds the
 * holder with every field set or throws, naming the first id it could not find.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.slider.Slider;

import m3.PageBinding;
import m3.ViewBindings;

public final class LiveTuningSliderBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveTuningSliderBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.message;
        // All lookups use android.R ids, so the local R hiding the app's R class does not affect
        // them; the app's R is still used by inflate.
        final AppCompatTextView message = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.message ) );
        if( message != null ) {
            R = android.R.id.progress;
            final Slider progress = (Slider)( ViewBindings.findChildViewById( view, android.R.id.progress ) );
            if( progress != null ) {
                R = android.R.id.summary;
                final AppCompatTextView summary = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.summary ) );
                if( summary != null ) {
                    R = android.R.id.title;
                    final AppCompatTextView title = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.title ) );
                    if( title != null ) {
                        // The root is cast only after all four children are found, so a root that
                        // is not a ConstraintLayout throws ClassCastException here.
                        return new LiveTuningSliderBinding( ( (ConstraintLayout)( view ) ), message, progress, summary, title );
                    }
                }
            }
        }
        // Worked case: if message and progress are found but summary is not, R is
        // android.R.id.summary and the message ends in android:id/summary.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView message;
    @NonNull
    public final Slider progress;
    @NonNull
    public final AppCompatTextView summary;
    @NonNull
    public final AppCompatTextView title;


    @NonNull
    public final static LiveTuningSliderBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // parent is used for layout params only; the add, if asked for, comes next and happens
        // before bind checks the children.
        final View view = inflater.inflate( R.layout.live_cp_live_tuning_slider, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private LiveTuningSliderBinding(@NonNull final ConstraintLayout root, @NonNull final AppCompatTextView message, @NonNull final Slider progress, @NonNull final AppCompatTextView summary, @NonNull final AppCompatTextView title)
    {
        this.root = root;
        this.message = message;
        this.progress = progress;
        this.summary = summary;
        this.title = title;
    }
}
