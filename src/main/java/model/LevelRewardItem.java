package model;

import w7.WelfareItem;

/** One level-up reward as the parser reads it: its type and count (the WelfareItem amount). */
public class LevelRewardItem extends WelfareItem {

    public void setCount(int count) {
        setAmount(count);
    }
}
