/*
 * Wraps the live_cp_lead_sing layout: a ConstraintLayout root with ten required children. Among
 * them are the two ConstraintLayout groups no_open_layout and open_layout, two RelativeLayout
 * items, a Slider, and several buttons and texts. inflate creates the view and passes it to bind,
 * and bind may also be called on its own for a view inflated elsewhere. bind checks the children
 * one by one in a fixed order and stops at the first null, so either every field is set or no
 * object is made. Because every field is final and marked non-null, callers can use them without
 * null checks.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import m3.PageBinding;
import m3.ViewBindings;

public final class GalnoTecBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static GalnoTecBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.button1;
        // Lookups run in the order of the nested ifs. The first one that yields null skips all
        // later lookups and falls through to the throw with R still holding that id.
        final MaterialButton button = (MaterialButton)( ViewBindings.findChildViewById( view, android.R.id.button1 ) );
        if( button != null ) {
            // Because the local R hides the imported R class in this method, app ids here need the
            // full com.app.hero.ui.R prefix. The platform ids use android.R and are not affected.
            R = com.app.hero.ui.R.id.lead_radio_0;
            final RelativeLayout leadRadio0 = (RelativeLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.lead_radio_0 ) );
            if( leadRadio0 != null ) {
                R = com.app.hero.ui.R.id.lead_radio_1;
                final RelativeLayout leadRadio1 = (RelativeLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.lead_radio_1 ) );
                if( leadRadio1 != null ) {
                    R = com.app.hero.ui.R.id.lead_tips;
                    final AppCompatTextView leadTips = (AppCompatTextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.lead_tips ) );
                    if( leadTips != null ) {
                        R = com.app.hero.ui.R.id.no_open_layout;
                        final ConstraintLayout noOpenLayout = (ConstraintLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.no_open_layout ) );
                        if( noOpenLayout != null ) {
                            R = com.app.hero.ui.R.id.open_button;
                            final MaterialButton openButton = (MaterialButton)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.open_button ) );
                            if( openButton != null ) {
                                R = com.app.hero.ui.R.id.open_layout;
                                final ConstraintLayout openLayout = (ConstraintLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.open_layout ) );
                                if( openLayout != null ) {
                                    R = android.R.id.progress;
                                    final Slider progress = (Slider)( ViewBindings.findChildViewById( view, android.R.id.progress ) );
                                    if( progress != null ) {
                                        R = android.R.id.summary;
                                        final AppCompatTextView summary = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.summary ) );
                                        if( summary != null ) {
                                            R = android.R.id.text1;
                                            // The field is named title but is filled from
                                            // android.R.id.text1, so a layout change must keep
                                            // that id.
                                            final MaterialTextView title = (MaterialTextView)( ViewBindings.findChildViewById( view, android.R.id.text1 ) );
                                            if( title != null ) {
                                                // The root cast runs only after all ten children
                                                // were found, so a root that is not a
                                                // ConstraintLayout throws ClassCastException at this
                                                // point. Each child cast above fails the same way if
                                                // the layout gives that id a different view type.
                                                return new GalnoTecBinding( ( (ConstraintLayout)( view ) ), button, leadRadio0, leadRadio1, leadTips, noOpenLayout, openButton, openLayout, progress, summary, title );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: if every lookup before the Slider succeeds but android.R.id.progress is
        // missing, the message becomes Missing required view with ID: android:id/progress.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    /**
     * Typed as ConstraintLayout so that getRoot hands callers that type with no cast on their
     * side.
     */
    private final ConstraintLayout root;

    @NonNull
    public final MaterialButton button;
    @NonNull
    public final RelativeLayout leadRadio0;
    @NonNull
    public final RelativeLayout leadRadio1;
    @NonNull
    public final AppCompatTextView leadTips;
    @NonNull
    public final ConstraintLayout noOpenLayout;
    @NonNull
    public final MaterialButton openButton;
    @NonNull
    public final ConstraintLayout openLayout;
    @NonNull
    public final Slider progress;
    @NonNull
    public final AppCompatTextView summary;
    @NonNull
    public final MaterialTextView title;


    @NonNull
    public final static GalnoTecBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Passing parent with attachToParent false lets the inflater build the root's layout
        // params from parent without adding the root to it.
        final View view = inflater.inflate( R.layout.live_cp_lead_sing, parent, ( false ) );
        // The add happens before bind. If a child is missing, bind throws with the view already
        // inside parent; with attachToParent true, a null parent makes addView throw
        // NullPointerException.
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private GalnoTecBinding(@NonNull final ConstraintLayout root, @NonNull final MaterialButton button, @NonNull final RelativeLayout leadRadio0, @NonNull final RelativeLayout leadRadio1, @NonNull final AppCompatTextView leadTips, @NonNull final ConstraintLayout noOpenLayout, @NonNull final MaterialButton openButton, @NonNull final ConstraintLayout openLayout, @NonNull final Slider progress, @NonNull final AppCompatTextView summary, @NonNull final MaterialTextView title)
    {
        this.root = root;
        this.button = button;
        this.leadRadio0 = leadRadio0;
        this.leadRadio1 = leadRadio1;
        this.leadTips = leadTips;
        this.noOpenLayout = noOpenLayout;
        this.openButton = openButton;
        this.openLayout = openLayout;
        this.progress = progress;
        this.summary = summary;
        this.title = title;
    }
}
