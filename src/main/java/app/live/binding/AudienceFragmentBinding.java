/*
 * Checks the live_audience_fragment tree for its list and then its empty text, and keeps both with
 * the FrameLayout root in final fields. inflate builds the tree and then binds it. bind throws
 * naming the first view it does not find.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_audience_fragment.
 */
public final class AudienceFragmentBinding
    implements PageBinding
{
    @Override
    @NonNull
    public FrameLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static AudienceFragmentBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.list;
        // empty is only looked up once list has been found, so id names whichever view was missing
        // first.
        final RecyclerView list = ViewBindings.findChildViewById( view, id );
        if( list != null ) {
            id = R.id.empty;
            final TextView empty = ViewBindings.findChildViewById( view, id );
            if( empty != null ) {
                // The root must be a FrameLayout for this cast to succeed.
                return new AudienceFragmentBinding( (FrameLayout) view, list, empty );
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final FrameLayout root;

    @NonNull
    public final RecyclerView list;
    @NonNull
    public final TextView empty;

    @NonNull
    public static AudienceFragmentBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // The parent is passed only for layout params. Attaching is done by hand, and only when
        // asked.
        final View view = inflater.inflate( R.layout.live_audience_fragment, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private AudienceFragmentBinding(@NonNull final FrameLayout root, @NonNull final RecyclerView list, @NonNull final TextView empty)
    {
        this.root = root;
        this.list = list;
        this.empty = empty;
    }
}
