package w7;

/** One reward of a level-up: its type (0 gold, 1 diamonds) and amount. */
public class WelfareItem {
    private int type;
    private int amount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
