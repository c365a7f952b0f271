/*
 * Rewards of a mail reply together with coin and gold balance values, held with getters and
 * setters.
 */
package model;

import java.util.ArrayList;

public class MailResponse {
    private ArrayList<RewardItem> rewards;
    private int coinBalance;
    private int goldBalance;

    /**
     * Returns the stored list itself, so the caller shares it with this object.
     */
    public ArrayList<RewardItem> getRewards() {
        return rewards;
    }

    public int getCoinBalance() {
        return coinBalance;
    }

    public int getGoldBalance() {
        return goldBalance;
    }

    public void setRewards(ArrayList<RewardItem> rewards) {
        this.rewards = rewards;
    }

    public void setCoinBalance(int coinBalance) {
        this.coinBalance = coinBalance;
    }

    public void setGoldBalance(int goldBalance) {
        this.goldBalance = goldBalance;
    }
}
