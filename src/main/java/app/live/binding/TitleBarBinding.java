/*
 * Binds a close icon and a title text, both under platform ids, from an existing view. bind checks
 * closeButton first and title second, and throws on the first one missing.
 */
package app.live.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import m3.PageBinding;
import m3.ViewBindings;

public final class TitleBarBinding
    implements PageBinding
{
    @Override
    @NonNull
    public View getRoot()
    {
        return root;
    }


    @NonNull
    public static TitleBarBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.closeButton;
        final AppCompatImageView closeButton = (AppCompatImageView)( ViewBindings.findChildViewById( view, android.R.id.closeButton ) );
        if( closeButton != null ) {
            R = android.R.id.title;
            final AppCompatTextView title = (AppCompatTextView)( ViewBindings.findChildViewById( view, android.R.id.title ) );
            if( title != null ) {
                // The root is kept uncast, so any view type can serve as the root.
                return new TitleBarBinding( view, closeButton, title );
            }
        }
        // Worked case: if the close icon is found but the title is not, the message reads Missing
        // required view with ID: android:id/title.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final View root;

    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final AppCompatTextView title;


    private TitleBarBinding(@NonNull final View root, @NonNull final AppCompatImageView closeButton, @NonNull final AppCompatTextView title)
    {
        this.root = root;
        this.closeButton = closeButton;
        this.title = title;
    }
}
