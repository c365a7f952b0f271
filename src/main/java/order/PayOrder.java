/*
 * Holds one purchase record: its product and order ids, display name, purchase token, signature,
 * purchase time, recorded date, the signed-in user's id and two flags. The no-argument constructor
 * leaves every field unset, so fields are filled later through the setters. The full constructor
 * stamps the user id and leaves the signature and checked flag unset.
 */
package order;

public class PayOrder {
    private boolean verified;
    private String orderName;
    private long purchaseTime;
    /**
     * Starts false in both constructors and changes only through setChecked, independent of
     * verified.
     */
    private boolean checked;
    private String userId;
    private String productId;
    private String orderId;
    private String token;
    private String signature;
    private String date;

    public PayOrder() {
    }

    /** A store purchase of the signed-in user, to be credited by the server; date is when it was recorded. */
    public PayOrder(String productId, String orderId, String sku, String orderName, String date, long purchaseTime,
                    String token, boolean verified) {
        // The user id comes from the session when the order is built, not from a parameter, so it
        // reflects whoever is signed in at that moment.
        this.userId = app.chorus.download.UserSession.getInstance().getUserId();
        // A null productId falls back to sku: passing null and "gem_100" stores "gem_100". When
        // productId is non-null, sku is not stored anywhere.
        this.productId = productId != null ? productId : sku;
        this.orderId = orderId;
        this.orderName = orderName;
        this.date = date;
        this.purchaseTime = purchaseTime;
        this.token = token;
        this.verified = verified;
    }

    public String getOrderName() {
        return orderName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getDate() {
        return date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
