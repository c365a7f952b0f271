package app.carshop.dialog;

import android.app.Activity;

import java.util.ArrayList;

import app.dialog.ActionMenu;
import app.live.LiveManager;
import menu.MenuItem;

/** The menu of the host's own song on stage: end it. */
public class SongEditDialog extends ActionMenu {
    private static final int ID_STOP = 1;

    public SongEditDialog(Activity activity) {
        super(activity);
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(ID_STOP, "结束主持"));
        setItems(items);
        setListener(id -> {
            if (id == ID_STOP) {
                LiveManager.getInstance().stopSinging();
            }
        });
    }
}
