package model;

import java.util.ArrayList;

public class LevelResult {
    public String process;
    private String result;
    private String level;
    private long exp;
    private long nextExp;
    private ArrayList<LevelRewardItem> rewards;

    public void setResult(String result) {
        this.result = result;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public void setNextExp(long nextExp) {
        this.nextExp = nextExp;
    }

    public void setRewards(ArrayList<LevelRewardItem> rewards) {
        this.rewards = rewards;
    }
}
