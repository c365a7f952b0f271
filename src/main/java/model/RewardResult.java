package model;

public class RewardResult {
    private int current;
    private int total;

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
