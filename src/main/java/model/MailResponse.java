package model;

import java.util.ArrayList;

public class MailResponse {
    private ArrayList<RewardItem> rewards;
    private String coinBalance;
    private String goldBalance;

    public ArrayList<RewardItem> getRewards() {
        return rewards;
    }

    public String getCoinBalance() {
        return coinBalance;
    }

    public String getGoldBalance() {
        return goldBalance;
    }

    public void setRewards(ArrayList<RewardItem> rewards) {
        this.rewards = rewards;
    }

    public void setCoinBalance(String coinBalance) {
        this.coinBalance = coinBalance;
    }

    public void setGoldBalance(String goldBalance) {
        this.goldBalance = goldBalance;
    }
}
