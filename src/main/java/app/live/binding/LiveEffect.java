/*
 * Holds the two views of the live_share_dialog layout, the share_list RecyclerView and the cancel
 * TextView, under a LinearLayout root. inflate builds the layout and hands it to bind, which finds
 * both children and throws if either is absent.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_share_dialog.
 */
public final class LiveEffect
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static LiveEffect bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        // share_list is looked up first. If it is missing, id still holds its value, so the
        // message names share_list and cancel is never checked.
        id = R.id.share_list;
        final RecyclerView shareList = ViewBindings.findChildViewById( view, id );
        if( shareList != null ) {
            id = R.id.cancel;
            final TextView cancel = ViewBindings.findChildViewById( view, id );
            if( cancel != null ) {
                return new LiveEffect( (LinearLayout) view, shareList, cancel );
            }
        }
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final RecyclerView shareList;
    @NonNull
    public final TextView cancel;

    @NonNull
    public static LiveEffect inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // Inflated without attaching so the inflater returns the dialog root itself; parent, if
        // given, only supplies its layout params.
        final View view = inflater.inflate( R.layout.live_share_dialog, parent, false );
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private LiveEffect(@NonNull final LinearLayout root, @NonNull final RecyclerView shareList, @NonNull final TextView cancel)
    {
        this.root = root;
        this.shareList = shareList;
        this.cancel = cancel;
    }
}
