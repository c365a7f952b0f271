package bean;

/** One row of a MenuDialog: the id handed back on a tap and its text. */
public class MenuOption {
    private final int id;
    private final String title;

    public MenuOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
