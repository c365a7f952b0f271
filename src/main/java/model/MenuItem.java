package model;

/**
 * One entry of a pop-up menu: the id its listener receives, the text shown and, for a toggle
 * entry, whether it is checked.
 */
public class MenuItem {
    private int id;
    private String title;
    private boolean checked;

    public MenuItem() {
    }

    public MenuItem(int id, String title) {
        this(id, title, false);
    }

    public MenuItem(int id, String title, boolean checked) {
        this.id = id;
        this.title = title;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }
}
