package model;

import java.util.ArrayList;

public class RewardResult {
    private int current;
    private int total;
    private ArrayList<RewardEntry> items;

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(ArrayList<RewardEntry> items) {
        this.items = items;
    }
}
