/*
 * Binds a header of six required children from an existing view: a close icon, a Guideline, the
 * room icon, the roomId and roomName texts, and a Layer. No inflate method is offered, so the view
 * comes from a layout inflated elsewhere. bind finds the children in a fixed order and throws on
 * the first one missing. The constructor then stores the icon under two field names.
 */
package app.live.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Guideline;

import m3.PageBinding;
import m3.ViewBindings;

public final class RoomHeaderBinding
    implements PageBinding
{
    @Override
    @NonNull
    public View getRoot()
    {
        return root;
    }


    @NonNull
    public static RoomHeaderBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = android.R.id.closeButton;
        // Lookups mix the platform id closeButton with app ids. The app ids are written in full
        // because the local R hides the R class here.
        final AppCompatImageView closeButton = (AppCompatImageView)( ViewBindings.findChildViewById( view, android.R.id.closeButton ) );
        if( closeButton != null ) {
            R = com.app.hero.ui.R.id.guide_line;
            final Guideline guideLine = (Guideline)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.guide_line ) );
            if( guideLine != null ) {
                R = com.app.hero.ui.R.id.roomIcon;
                final AppCompatImageView roomIcon = (AppCompatImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.roomIcon ) );
                if( roomIcon != null ) {
                    R = com.app.hero.ui.R.id.roomId;
                    final AppCompatTextView roomId = (AppCompatTextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.roomId ) );
                    if( roomId != null ) {
                        R = com.app.hero.ui.R.id.roomInfo;
                        // The Layer is required like the other children, and only this cast checks
                        // its type.
                        final Layer roomInfo = (Layer)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.roomInfo ) );
                        if( roomInfo != null ) {
                            R = com.app.hero.ui.R.id.roomName;
                            final AppCompatTextView roomName = (AppCompatTextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.roomName ) );
                            if( roomName != null ) {
                                // The root is passed as found, with no cast, so any view type
                                // works as the root.
                                return new RoomHeaderBinding( ( view ), closeButton, guideLine, roomIcon, roomId, roomInfo, roomName );
                            }
                        }
                    }
                }
            }
        }
        // Worked case: if closeButton is found but guide_line is not, the message names guide_line
        // in the app's package.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final View root;

    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final Guideline guideLine;
    @NonNull
    public final AppCompatImageView roomIcon;

    /** The room's icon, under the name the room screen loads the cover into. */
    public final AppCompatImageView roomCover;
    @NonNull
    public final AppCompatTextView roomId;
    @NonNull
    public final Layer roomInfo;
    @NonNull
    public final AppCompatTextView roomName;


    private RoomHeaderBinding(@NonNull final View root, @NonNull final AppCompatImageView closeButton, @NonNull final Guideline guideLine, @NonNull final AppCompatImageView roomIcon, @NonNull final AppCompatTextView roomId, @NonNull final Layer roomInfo, @NonNull final AppCompatTextView roomName)
    {
        this.root = root;
        this.closeButton = closeButton;
        this.guideLine = guideLine;
        this.roomIcon = roomIcon;
        // roomCover gets the same object as roomIcon, so a change made through either field shows
        // through the other. It is not marked NonNull, but bind only reaches this constructor with
        // a non-null icon.
        this.roomCover = roomIcon;
        this.roomId = roomId;
        this.roomInfo = roomInfo;
        this.roomName = roomName;
    }
}
