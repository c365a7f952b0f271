package model;

/** One reward of a reply as the parsers fill it: its type ("a1") and amount ("a2"). */
public class RewardEntry extends RewardItem {

    public RewardEntry(int a0, int a1) {
        setType(a0);
        setAmount(a1);
    }

    public RewardEntry() {
    }

    public void setId(int id) {
        setType(id);
    }

    public void setValue(int value) {
        setAmount(value);
    }
}
