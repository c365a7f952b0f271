package app.account;

import app.rank.AdInfo;

/**
 * What the server says about the user's recording rights: whether a recording may be added, the
 * coins it earns, the longest upload in minutes and the advert to show with it.
 */
public class RecordState {
    public AdInfo adInfo;
    public boolean isAddRecord;
    public int goldCoin;
    public int adviCoin;
    public int uploadMaxSec;
}
