/*
 * Pairs an account id with an integer pay type in public fields.
 */
package app.bean;

public class ProductItem {
    public String accountId;
    public int payType;

    public ProductItem(String a0, int a1) {
        this.accountId = a0;
        this.payType = a1;
    }

    public ProductItem() {
    }
}
