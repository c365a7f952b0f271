package menu;

/** One row of an {@link app.dialog.ActionMenu}: the id handed back on a tap and its label. */
public class MenuItem {

    public final int id;
    public final String title;
    /** Drawn highlighted, as the current choice. */
    public final boolean checked;
    /** Label size in sp; 0 keeps the menu's size. */
    public final int textSize;

    public MenuItem(int id, String title) {
        this(id, title, false, 0);
    }

    public MenuItem(int id, String title, boolean checked) {
        this(id, title, checked, 0);
    }

    public MenuItem(int id, String title, int textSize) {
        this(id, title, false, textSize);
    }

    private MenuItem(int id, String title, boolean checked, int textSize) {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.textSize = textSize;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
