/*
 * Binds live_chat_fragment's message list and a ViewStub under its ConstraintLayout root, looking
 * up the list first. inflate builds the tree and binds it, and bind throws naming the first id it
 * does not find.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_chat_fragment.
 */
public final class ChatFragmentBinding
    implements PageBinding
{
    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static ChatFragmentBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.list;
        final RecyclerView list = ViewBindings.findChildViewById( view, id );
        if( list != null ) {
            id = R.id.stub;
            // The stub is a placeholder: once inflated, it removes itself from the tree, and this
            // field then no longer points at a view inside it.
            final ViewStub stub = ViewBindings.findChildViewById( view, id );
            if( stub != null ) {
                return new ChatFragmentBinding( (ConstraintLayout) view, list, stub );
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final ConstraintLayout root;

    @NonNull
    public final RecyclerView list;
    @NonNull
    public final ViewStub stub;

    @NonNull
    public static ChatFragmentBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // The parent supplies layout params only. Adding the view to it happens only when
        // attachToParent is true.
        final View view = inflater.inflate( R.layout.live_chat_fragment, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private ChatFragmentBinding(@NonNull final ConstraintLayout root, @NonNull final RecyclerView list, @NonNull final ViewStub stub)
    {
        this.root = root;
        this.list = list;
        this.stub = stub;
    }
}
