package app.voucher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.payment.Md5Util;

/**
 * Pays a voucher order (diamond service, pay kind 12) on the server's pay page; the server
 * credits the voucher once that page reports the payment.
 */
public class VoucherHelper {

    private static final String BARGAINOR_ID = "10000011";
    private static final int SERVICE_TYPE = 4;

    private final Context context;

    public VoucherHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void submitOrder(String orderNo) {
        String param = "?orderId=" + orderNo + "&bargainorId=" + BARGAINOR_ID + "&serviceType=" + SERVICE_TYPE + "&sign="
                + Md5Util.md5(orderNo + BARGAINOR_ID + SERVICE_TYPE + "SIGN_KEY_PLACEHOLDER", "UTF-8");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConfig.getUrlForPath(ApiEndpoint.PAY) + param));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
