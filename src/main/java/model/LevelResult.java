package model;

import java.util.ArrayList;

import w7.WelfareInfo;

/**
 * The level-up answer as LiveApiClient's parser fills it; the "me" page reads it as the
 * WelfareInfo it is: result is the code, exp and nextExp the current and total experience.
 */
public class LevelResult extends WelfareInfo {

    public void setResult(String result) {
        setCode(result);
    }

    public void setExp(long exp) {
        setCurrentExp(exp);
    }

    public void setNextExp(long nextExp) {
        setTotalExp(nextExp);
    }

    public void setRewards(ArrayList<LevelRewardItem> rewards) {
        setRewardList(new ArrayList<>(rewards));
    }
}
