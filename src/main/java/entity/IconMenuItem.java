package entity;

// One entry of the share sheet: the id handed back on click, its label and its icon.
public class IconMenuItem {
    private int id;
    private String title;
    private int iconRes;

    public IconMenuItem(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
