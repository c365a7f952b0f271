package model;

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
}
