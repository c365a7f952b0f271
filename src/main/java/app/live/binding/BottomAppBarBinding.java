package app.live.binding;

import android.view.View;

import androidx.annotation.NonNull;

import m3.PageBinding;

/**
 * The bottom app bar included in the live screens; its users only move or walk the bar itself,
 * so the root is all it binds.
 */
public final class BottomAppBarBinding
    implements PageBinding
{
    private final View root;

    private BottomAppBarBinding(@NonNull final View root)
    {
        this.root = root;
    }

    @Override
    @NonNull
    public View getRoot()
    {
        return root;
    }

    @NonNull
    public static BottomAppBarBinding bind(@NonNull final View view)
    {
        return new BottomAppBarBinding(view);
    }
}
