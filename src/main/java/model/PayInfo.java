package model;

import com.app.hero.ui.R;

import app.util.AppUtils;

public class PayInfo {
    private int payType;
    private int price;
    private int coin;
    private String payUrl;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public int getPayType() {
        return payType;
    }

    public int getCoin() {
        return coin;
    }

    /** The price, in diamonds. */
    public int getDiamond() {
        return price;
    }

    /** The price in diamonds; what consumeDiamondCoin takes as its diamond amount. */
    public int getDiamondPrice() {
        return price;
    }

    /** The price in gold coins. */
    public int getCoinPrice() {
        return coin;
    }

    /** The pay prompt: the fee in the currency of payType (1 diamonds, any other gold coins). */
    public String getMessage() {
        String fee = payType == 1
                ? price + AppUtils.getStringRes(R.string.diamond_str)
                : coin + AppUtils.getStringRes(R.string.coin_str);
        return String.format(AppUtils.getStringRes(R.string.live_need_fee), fee);
    }
}
