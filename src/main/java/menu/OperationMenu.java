package menu;

import android.content.Context;

import java.util.ArrayList;

import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;

/**
 * The room background menu: choose one of the room's backgrounds (id 111), take a photo (222) or
 * pick one from the album (333). Mode 1 offers all three; other modes only the camera and album.
 */
public class OperationMenu extends ActionMenu {
    public static final int ID_CHOOSE = 111;
    public static final int ID_CAMERA = 222;
    public static final int ID_ALBUM = 333;

    public OperationMenu(Context context, ItemSelectListener listener) {
        super(context, listener);
    }

    public void setMode(int mode) {
        ArrayList<MenuItem> items = new ArrayList<>();
        if (mode == 1) {
            items.add(new MenuItem(ID_CHOOSE, "选择背景图"));
        }
        items.add(new MenuItem(ID_CAMERA, "拍照"));
        items.add(new MenuItem(ID_ALBUM, "从相册选择"));
        setItems(items);
    }
}
