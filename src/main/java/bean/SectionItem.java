package bean;

import app.gift2.AddItem;

/** The car market's non-car entries: 4 the "buy a car" cell of an empty garage, 5 the market's header. */
public class SectionItem extends AddItem {
    private int type;

    public SectionItem() {
        super(0);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
