package request;

import app.gift2.SeatInfo;
import app.purchase.PurchaseCheck;

/**
 * Builds the purchase check for a user taking a paid seat: the seat's diamond and point prices,
 * with the user's car icon and title. The song path stays with the caller.
 */
public class RequestBuilder {
    public static final RequestBuilder instance = new RequestBuilder();

    public PurchaseCheck build(SeatInfo seat, String carIconUrl, String title, String songPath, String userName) {
        return new PurchaseCheck(userName, null, seat.getDiamondCount(), seat.getPointCount(), carIconUrl, title);
    }
}
