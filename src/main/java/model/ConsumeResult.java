package model;

public class ConsumeResult {
    private int result;
    private int diamond;
    private int coin;
    private int leftDiamond;
    private int leftCoin;
    private String message;

    public void setResult(int result) {
        this.result = result;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setLeftDiamond(int leftDiamond) {
        this.leftDiamond = leftDiamond;
    }

    public void setLeftCoin(int leftCoin) {
        this.leftCoin = leftCoin;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The server's result code, 0 when the payment went through. */
    public int getCode() {
        return result;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getCoin() {
        return coin;
    }

    public String getMessage() {
        return message;
    }

    /** The user's diamonds left after the payment. */
    public int getCount() {
        return leftDiamond;
    }

    /** The user's gold coins left after the payment. */
    public int getRank() {
        return leftCoin;
    }
}
