package roomdialog;

import android.widget.TextView;

import app.bgmusic.BgMusicPlaylist;
import app.live.LiveManager;
import app.model.BgMusicItem;

/**
 * The host's background-music line in the room: the name of the playlist's current song, refreshed
 * when the host changes it (the HostSingChangeBgMusicNotification event).
 */
public class BgMusicHelper {
    private final TextView titleView;

    public BgMusicHelper(TextView titleView) {
        this.titleView = titleView;
    }

    public void HostSingChangeBgMusicNotification() {
        BgMusicPlaylist playlist = LiveManager.getInstance().getAudioConfig();
        BgMusicItem item = playlist != null ? playlist.getItem(playlist.indexOfCurrent()) : null;
        if (titleView != null) {
            titleView.setText(item != null ? item.getName() : "");
        }
    }
}
