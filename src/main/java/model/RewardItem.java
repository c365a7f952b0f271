package model;

public class RewardItem {
    private int type;
    private int amount;

    public void setType(int type) {
        this.type = type;
    }

    /** The parsers' name for the amount (the screens read getAmount). */
    public void setCount(int count) {
        this.amount = count;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
