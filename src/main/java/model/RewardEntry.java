package model;

public class RewardEntry {
    private int id;
    private int value;

    public RewardEntry(int a0, int a1) {
        this.id = a0;
        this.value = a1;
    }

    public RewardEntry() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
