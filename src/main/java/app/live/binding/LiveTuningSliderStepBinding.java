/*
 * Wraps the live_cp_live_tuning_slider_step layout: a ConstraintLayout with two AppCompatImageView
 * icons, a LiveSlider and a title text, all under platform ids. Field names differ from the ids:
 * firstIcon and secondIcon come from button1 and button2, and slider comes from progress. inflate
 * creates the view and hands it to bind. bind looks the four children up in that order and throws
 * on the first one missing.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveSlider;

import m3.PageBinding;
import m3.ViewBindings;

public final class LiveTuningSliderStepBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveTuningSliderStepBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.button1;
        // firstIcon is read from android.R.id.button1, so the layout must keep an image view under
        // that id.
        final AppCompatImageView firstIcon = (AppCompatImageView)( ViewBindings.findChildViewById( view, android.R.id.button1 ) );
        if( firstIcon != null ) {
            R = android.R.id.button2;
            final AppCompatImageView secondIcon = (AppCompatImageView)( ViewBindings.findChildViewById( view, android.R.id.button2 ) );
            if( secondIcon != null ) {
                R = android.R.id.progress;
                // The view under android.R.id.progress must be of the app's LiveSlider type, or
                // this cast throws ClassCastException.
                final LiveSlider slider = (LiveSlider)( ViewBindings.findChildViewById( view, android.R.id.progress ) );
                if( slider != null ) {
                    R = android.R.id.title;
                    final AppCompatTextView title = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.title ) );
                    if( title != null ) {
                        // The root is cast last, after all four children were found.
                        return new LiveTuningSliderStepBinding( ( (ConstraintLayout)( view ) ), firstIcon, secondIcon, slider, title );
                    }
                }
            }
        }
        // The message names the id, not the field. A missing secondIcon, for example, reads as
        // Missing required view with ID: android:id/button2.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView firstIcon;
    @NonNull
    public final AppCompatImageView secondIcon;
    @NonNull
    public final LiveSlider slider;
    @NonNull
    public final AppCompatTextView title;


    @NonNull
    public final static LiveTuningSliderStepBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // parent supplies the root's layout params only. With attachToParent true it must be
        // non-null, and the view is added before bind checks the children.
        final View view = inflater.inflate( R.layout.live_cp_live_tuning_slider_step, parent, ( false ) );
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private LiveTuningSliderStepBinding(@NonNull final ConstraintLayout root, @NonNull final AppCompatImageView firstIcon, @NonNull final AppCompatImageView secondIcon, @NonNull final LiveSlider slider, @NonNull final AppCompatTextView title)
    {
        this.root = root;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.slider = slider;
        this.title = title;
    }
}
