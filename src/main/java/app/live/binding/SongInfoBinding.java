/*
 * Binds four required children of an existing view: a Guideline, the song_name and song_time
 * texts, and the song_wave image. Only bind is offered. It finds the children in that order and
 * either returns a holder with all four set or throws, naming the first id it could not find.
 */
package app.live.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;

import m3.PageBinding;
import m3.ViewBindings;

public final class SongInfoBinding
    implements PageBinding
{
    @Override
    @NonNull
    public View getRoot()
    {
        return root;
    }


    @NonNull
    public static SongInfoBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = com.app.hero.ui.R.id.guide_line2;
        // The field guideLine is filled from the id guide_line2, so renaming that id means
        // changing this lookup, not the field.
        final Guideline guideLine = (Guideline)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.guide_line2 ) );
        if( guideLine != null ) {
            R = com.app.hero.ui.R.id.song_name;
            final AppCompatTextView songName = (AppCompatTextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.song_name ) );
            if( songName != null ) {
                R = com.app.hero.ui.R.id.song_time;
                final AppCompatTextView songTime = (AppCompatTextView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.song_time ) );
                if( songTime != null ) {
                    R = com.app.hero.ui.R.id.song_wave;
                    // The view under song_wave must be an AppCompatImageView, or this cast throws
                    // ClassCastException.
                    final AppCompatImageView songWave = (AppCompatImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.song_wave ) );
                    if( songWave != null ) {
                        // The root is stored as found, with no cast, so bind accepts a root of any
                        // view type.
                        return new SongInfoBinding( ( view ), guideLine, songName, songTime, songWave );
                    }
                }
            }
        }
        // Worked case: if guide_line2 and song_name are found but song_time is not, R holds
        // song_time and the message names it in the app's package.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final View root;

    @NonNull
    public final Guideline guideLine;
    @NonNull
    public final AppCompatTextView songName;
    @NonNull
    public final AppCompatTextView songTime;
    @NonNull
    public final AppCompatImageView songWave;


    private SongInfoBinding(@NonNull final View root, @NonNull final Guideline guideLine, @NonNull final AppCompatTextView songName, @NonNull final AppCompatTextView songTime, @NonNull final AppCompatImageView songWave)
    {
        this.root = root;
        this.guideLine = guideLine;
        this.songName = songName;
        this.songTime = songTime;
        this.songWave = songWave;
    }
}
