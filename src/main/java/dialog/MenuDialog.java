package dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ActionMenu;
import bean.MenuOption;
import menu.MenuItem;

/**
 * Menu sliding up from the bottom with one row per option, under an optional title row. A tap
 * closes it and hands the option's id to the listener.
 */
public class MenuDialog {

    private final ActionMenu menu;
    private final String title;
    private OnMenuItemClickListener listener;

    public MenuDialog(Context context, String title) {
        this.title = title;
        this.menu = new ActionMenu(context, id -> {
            if (listener != null) {
                listener.onMenuItemClick(id);
            }
        });
    }

    public void setMenuList(List<MenuOption> options) {
        List<MenuItem> items = new ArrayList<>();
        if (title != null) {
            items.add(new MenuItem(Integer.MIN_VALUE, title, 12));
        }
        for (MenuOption option : options) {
            items.add(new MenuItem(option.getId(), option.getTitle()));
        }
        menu.setItems(items);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        menu.show();
    }
}
