package app.gift2;

/**
 * An entry of the car market list that is not a car: the "buy a car" cell (type 4) and the like.
 */
public class AddItem {
    private final int type;

    public AddItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
