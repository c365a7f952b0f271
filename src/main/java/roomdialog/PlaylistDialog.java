package roomdialog;

import android.app.Activity;

import java.util.ArrayList;

import app.bgmusic.BgMusicPlaylist;
import app.dialog.ActionMenu;
import app.live.LiveManager;
import app.model.BgMusicItem;
import menu.MenuItem;

/**
 * The room's own playlist (the background music list): its songs by name; choosing one swaps it with
 * the first.
 */
public class PlaylistDialog extends ActionMenu {

    public PlaylistDialog(Activity activity) {
        super(activity);
        BgMusicPlaylist playlist = LiveManager.getInstance().getAudioConfig();
        ArrayList<MenuItem> items = new ArrayList<>();
        if (playlist != null) {
            BgMusicItem item;
            for (int i = 0; (item = playlist.getItem(i)) != null; i++) {
                items.add(new MenuItem(i, item.getName()));
            }
        }
        setItems(items);
        setListener(index -> {
            if (playlist != null && index > 0) {
                playlist.moveItem(index, 0);
            }
        });
    }
}
