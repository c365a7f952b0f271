package menu;

/** One row of an {@link app.dialog.ActionMenu}: the id handed back on a tap and its label. */
public class MenuItem {

    public final int id;
    public final String title;
    /** Drawn highlighted, as the current choice. */
    public final boolean checked;
    /** Label size in sp; 0 keeps the menu's size. */
    public final int textSize;
    /** A badge drawn after the label (0 for none), and its size in dp. */
    public final int iconRes;
    public final int iconWidth;
    public final int iconHeight;

    public MenuItem(int id, String title) {
        this(id, title, false, 0);
    }

    public MenuItem(int id, String title, boolean checked) {
        this(id, title, checked, 0);
    }

    public MenuItem(int id, String title, int textSize) {
        this(id, title, false, textSize);
    }

    public MenuItem(int id, String title, int iconRes, int iconWidth, int iconHeight) {
        this.id = id;
        this.title = title;
        this.checked = false;
        this.textSize = 0;
        this.iconRes = iconRes;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    private MenuItem(int id, String title, boolean checked, int textSize) {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.textSize = textSize;
        this.iconRes = 0;
        this.iconWidth = 0;
        this.iconHeight = 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
