package app.carshop.dialog;

import android.app.Activity;

import java.util.ArrayList;

import app.dialog.ActionMenu;
import app.live.LiveManager;
import com.app.hero.ui.live.LiveRoomPrivinixActivity;
import menu.MenuItem;

/**
 * The live room owner's song menu: take the host's place in the queue (a host song) or order a
 * song from the song book.
 */
public class SongBuyDialog extends ActionMenu {
    private static final int ID_HOST_SONG = 1;
    private static final int ID_ORDER_SONG = 2;

    public SongBuyDialog(Activity activity) {
        super(activity);
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(ID_HOST_SONG, "主持麦序"));
        items.add(new MenuItem(ID_ORDER_SONG, "点歌"));
        setItems(items);
        setListener(id -> {
            if (id == ID_HOST_SONG) {
                LiveManager.getInstance().addHostSong();
            } else if (id == ID_ORDER_SONG) {
                LiveRoomPrivinixActivity.start(activity, true, false, true, false);
            }
        });
    }
}
