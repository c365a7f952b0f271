package model;

import java.util.ArrayList;

/**
 * A mailbox reward claim reply as LiveApiClient's parsers fill it: the rewards ("a") with the
 * user's coin ("b") and gold ("c") balances after the claim, read as a MailResponse.
 */
public class RewardResult extends MailResponse {

    public void setCurrent(int current) {
        setCoinBalance(current);
    }

    public void setTotal(int total) {
        setGoldBalance(total);
    }

    public void setItems(ArrayList<RewardEntry> items) {
        setRewards(new ArrayList<RewardItem>(items));
    }
}
