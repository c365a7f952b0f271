/*
 * Binds the live_mic layout: a LinearLayout holding two RecyclerViews (content and list) and
 * several views under framework ids, namely the text1, text2 and empty TextViews and the button1
 * Button. inflate builds the layout without attaching and passes it to bind, which requires all
 * six children and throws a NullPointerException naming the first one missing.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.app.hero.ui.R;
import m3.PageBinding;
import m3.ViewBindings;

/**
 * Binds live_mic.
 */
public final class LiveMicBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }

    @NonNull
    public static LiveMicBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int id;
        id = R.id.content;
        final RecyclerView content = ViewBindings.findChildViewById( view, id );
        if( content != null ) {
            // Framework ids such as android.R.id.text2 are looked up the same way as the app's own
            // ids, so the layout must declare these views with @android:id.
            id = android.R.id.text2;
            final TextView text2 = ViewBindings.findChildViewById( view, id );
            if( text2 != null ) {
                id = android.R.id.empty;
                final TextView empty = ViewBindings.findChildViewById( view, id );
                if( empty != null ) {
                    id = R.id.list;
                    final RecyclerView list = ViewBindings.findChildViewById( view, id );
                    if( list != null ) {
                        id = android.R.id.text1;
                        final TextView text1 = ViewBindings.findChildViewById( view, id );
                        if( text1 != null ) {
                            id = android.R.id.button1;
                            final Button button1 = ViewBindings.findChildViewById( view, id );
                            if( button1 != null ) {
                                // Reached only when all six lookups succeeded; the root must be a
                                // LinearLayout or the cast throws.
                                return new LiveMicBinding( (LinearLayout) view, content, text2, empty, list, text1, button1 );
                            }
                        }
                    }
                }
            }
        }
        // Example: if content and text2 exist but empty does not, id holds android.R.id.empty. The
        // message then ends with its name in the package:type/entry form that getResourceName
        // returns, android:id/empty.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( id ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final RecyclerView content;
    @NonNull
    public final TextView text2;
    @NonNull
    public final TextView empty;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final TextView text1;
    @NonNull
    public final Button button1;

    @NonNull
    public static LiveMicBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        final View view = inflater.inflate( R.layout.live_mic, parent, false );
        // parent must be non-null when attachToParent is true.
        if( attachToParent ) parent.addView( view );
        return bind( view );
    }

    private LiveMicBinding(@NonNull final LinearLayout root, @NonNull final RecyclerView content, @NonNull final TextView text2, @NonNull final TextView empty, @NonNull final RecyclerView list, @NonNull final TextView text1, @NonNull final Button button1)
    {
        this.root = root;
        this.content = content;
        this.text2 = text2;
        this.empty = empty;
        this.list = list;
        this.text1 = text1;
        this.button1 = button1;
    }
}
