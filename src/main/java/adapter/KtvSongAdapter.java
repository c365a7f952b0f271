/*
 * Subclass that forwards to LocalSongAdapter. The constructor passes every argument on unchanged,
 * and each public method calls one superclass method under a different name, adding no state of
 * its own.
 */
package adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import app.chorus.download.SongActionListener;
import app.ktv.adapter.RefreshListener;
import callback.ActivityCallback;
import model.Song;

/** The downloaded-songs list of the KTV screens: a {@link LocalSongAdapter} under this screen's names. */
public class KtvSongAdapter extends LocalSongAdapter {

    public KtvSongAdapter(Activity activity, List<Object> songs, ListView listView,
                          SongActionListener actionListener, RefreshListener refreshListener, boolean liveRoom) {
        super(activity, songs, listView, actionListener, refreshListener, liveRoom);
    }

    public void setSongListener(ActivityCallback listener) {
        setListener(listener);
    }

    public void setIconList(boolean iconList) {
        setIconMode(iconList);
    }

    public void setEditMode(boolean editMode) {
        setSelectMode(editMode);
    }

    /**
     * Hands the song and its percent value to updateProgress unchanged.
     */
    public void updateItem(Song song, int percent) {
        updateProgress(song, percent);
    }
}
