/*
 * Binds live_specify_dialog, a LinearLayout holding a title, a figure_layout FrameLayout, a
 * specily_tip TextView, the framework text1 and text2 TextViews and three framework Buttons. bind
 * checks those eight children in that order and builds the binding only when each is present; a
 * miss throws a NullPointerException naming the missing child. Besides the three-argument inflate
 * shared with the other bindings, a one-argument inflate covers the case with no parent.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_specify_dialog.
 */
public final class SpecifyDialogBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static SpecifyDialogBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        // Eight nested checks follow. Each resets id before its lookup, so id always names the
        // last child tried.
        id = R.id.title;
        final TextView title = ViewBindings.findChildViewById( view, id );
        if( title != null ) {
            id = R.id.figure_layout;
            final FrameLayout figureLayout = ViewBindings.findChildViewById( view, id );
            if( figureLayout != null ) {
                id = R.id.specily_tip;
                final TextView specilyTip = ViewBindings.findChildViewById( view, id );
                if( specilyTip != null ) {
                    id = android.R.id.text1;
                    final TextView text1 = ViewBindings.findChildViewById( view, id );
                    if( text1 != null ) {
                        id = android.R.id.text2;
                        final TextView text2 = ViewBindings.findChildViewById( view, id );
                        if( text2 != null ) {
                            id = android.R.id.button1;
                            final Button button1 = ViewBindings.findChildViewById( view, id );
                            if( button1 != null ) {
                                id = android.R.id.button2;
                                final Button button2 = ViewBindings.findChildViewById( view, id );
                                if( button2 != null ) {
                                    // button3 is the last lookup; reaching the return below means
                                    // all eight children were found.
                                    id = android.R.id.button3;
                                    final Button button3 = ViewBindings.findChildViewById( view, id );
                                    if( button3 != null ) {
                                        return new SpecifyDialogBinding( (LinearLayout) view, title, figureLayout, specilyTip, text1, text2, button1, button2, button3 );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if figure_layout is absent, the chain stops at the second check with id equal
        // to R.id.figure_layout, and text1 onward are never looked up.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final TextView title;
    @NonNull
    public final FrameLayout figureLayout;
    @NonNull
    public final TextView specilyTip;
    @NonNull
    public final TextView text1;
    @NonNull
    public final TextView text2;
    @NonNull
    public final Button button1;
    @NonNull
    public final Button button2;
    @NonNull
    public final Button button3;

    @NonNull
    public static SpecifyDialogBinding inflate(@NonNull final LayoutInflater inflater)
    {
        // Inflates with no parent and no attaching. Because the parent is null, the inflater has
        // nothing to build layout params from, so layout_ attributes on the root are not applied
        // until the view is added somewhere.
        return inflate( inflater, null, false );
    }

    @NonNull
    public static SpecifyDialogBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // With attachToParent false, the inflater returns the dialog root itself; parent, when
        // given, only shapes its layout params.
        final View view = inflater.inflate( R.layout.live_specify_dialog, parent, false );
        // parent must be non-null when attachToParent is true; the one-argument inflate never
        // takes this branch.
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private SpecifyDialogBinding(@NonNull final LinearLayout root, @NonNull final TextView title, @NonNull final FrameLayout figureLayout, @NonNull final TextView specilyTip, @NonNull final TextView text1, @NonNull final TextView text2, @NonNull final Button button1, @NonNull final Button button2, @NonNull final Button button3)
    {
        this.root = root;
        this.title = title;
        this.figureLayout = figureLayout;
        this.specilyTip = specilyTip;
        this.text1 = text1;
        this.text2 = text2;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
    }
}
