package menu;

import android.app.Activity;

import java.util.ArrayList;

import app.dialog.ActionMenu;
import com.app.hero.ui.live.LiveMainActivity;
import room.RoomSummary;

/** What can be done with a room found by a search (long press): enter it. */
public class RoomOptionsDialog extends ActionMenu {
    private static final int ID_ENTER = 1;

    public RoomOptionsDialog(Activity activity, RoomSummary room) {
        super(activity);
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(ID_ENTER, "进入房间"));
        setItems(items);
        setListener(id -> {
            if (id == ID_ENTER) {
                LiveMainActivity.enterLiveRoom(activity, room.roomId);
            }
        });
    }

    public void open() {
        show();
    }
}
