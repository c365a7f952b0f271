package w7;

import java.util.ArrayList;

/**
 * The server's answer to a level-up: its code ("0" granted), the new level and experience, the
 * progress text and the rewards given.
 */
public class WelfareInfo {
    private String code;
    private String level;
    private long currentExp;
    private long totalExp;
    public String progressText;
    private ArrayList<WelfareItem> rewardList = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public long getCurrentExp() {
        return currentExp;
    }

    public void setCurrentExp(long currentExp) {
        this.currentExp = currentExp;
    }

    public long getTotalExp() {
        return totalExp;
    }

    public void setTotalExp(long totalExp) {
        this.totalExp = totalExp;
    }

    public ArrayList<WelfareItem> getRewardList() {
        return rewardList;
    }

    public void setRewardList(ArrayList<WelfareItem> rewardList) {
        this.rewardList = rewardList;
    }
}
