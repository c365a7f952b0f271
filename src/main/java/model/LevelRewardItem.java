package model;

public class LevelRewardItem {
    private int type;
    private int count;

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
