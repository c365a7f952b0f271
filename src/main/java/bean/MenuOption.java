package bean;

/** One row of a MenuDialog or ActionMenu: the id handed back on a tap and its text. */
public class MenuOption extends menu.MenuItem {

    public MenuOption(int id, String title) {
        super(id, title);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
