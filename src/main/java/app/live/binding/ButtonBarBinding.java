/*
 * Binds four required MaterialButton children of a view that was inflated elsewhere into one
 * holder. The id button0 comes from the app's resources, and button1 to button3 come from the
 * platform's. Only bind is offered; there is no inflate method. bind looks the buttons up in a
 * fixed order and either returns a holder with every field set or throws.
 */
package app.live.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import m3.PageBinding;
import m3.ViewBindings;

public final class ButtonBarBinding
    implements PageBinding
{
    @Override
    @NonNull
    public View getRoot()
    {
        return root;
    }


    @NonNull
    public static ButtonBarBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = com.app.hero.ui.R.id.button0;
        // The local int named R hides the generated R class inside bind, so app ids have to be
        // written with the full com.app.hero.ui.R prefix; a bare R.id would not compile.
        final MaterialButton button0 = (MaterialButton)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.button0 ) );
        if( button0 != null ) {
            R = android.R.id.button1;
            final MaterialButton button1 = (MaterialButton)( ViewBindings.findChildViewById( view, android.R.id.button1 ) );
            if( button1 != null ) {
                R = android.R.id.button2;
                final MaterialButton button2 = (MaterialButton)( ViewBindings.findChildViewById( view, android.R.id.button2 ) );
                if( button2 != null ) {
                    R = android.R.id.button3;
                    final MaterialButton button3 = (MaterialButton)( ViewBindings.findChildViewById( view, android.R.id.button3 ) );
                    if( button3 != null ) {
                        return new ButtonBarBinding( ( view ), button0, button1, button2, button3 );
                    }
                }
            }
        }
        // This line is reached as soon as any lookup yields null. For example, if button0 and
        // button1 are found but button2 is not, the message reads Missing required view with ID:
        // android:id/button2.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    /**
     * The root is kept as a plain View with no cast, so bind accepts a root of any view type.
     */
    private final View root;

    @NonNull
    public final MaterialButton button0;
    @NonNull
    public final MaterialButton button1;
    @NonNull
    public final MaterialButton button2;
    @NonNull
    public final MaterialButton button3;


    private ButtonBarBinding(@NonNull final View root, @NonNull final MaterialButton button0, @NonNull final MaterialButton button1, @NonNull final MaterialButton button2, @NonNull final MaterialButton button3)
    {
        this.root = root;
        this.button0 = button0;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
    }
}
