// Stand-in for the Google Play in-app billing layer (the store's billing service and the helper that
// drives it), which no served package provides. There is no store here: setup reports billing as
// unavailable, and every purchase or consume ends as a failure. It never reports a purchase as paid.
package app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GoogleBillingHelper {
    public interface SetupListener {
        void onSetupFinished(AnalyticsTracker result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(AnalyticsTracker result, Flow purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Flow purchase, AnalyticsTracker result);
    }

    private static final int BILLING_UNAVAILABLE = 3;
    private static final String TAG = "GoogleBillingHelper";

    private final Context context;
    private final String publicKey;
    private PayAccountCallback accountCallback;
    private boolean debugLogging;

    public GoogleBillingHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void setListener(PayAccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    public void setDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    private AnalyticsTracker unavailable(String step) {
        if (debugLogging) {
            Log.d(TAG, step + ": no billing service in this build");
        }
        return new AnalyticsTracker(BILLING_UNAVAILABLE, "Billing service unavailable");
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(unavailable("setup"));
    }

    /** No purchase screen is ever started, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void reset() {
        if (debugLogging) {
            Log.d(TAG, "reset");
        }
    }

    public void launchPurchaseFlow(Activity activity, String obfuscatedProfileId, int requestCode,
                                   PurchaseListener listener, String productId) {
        listener.onPurchaseFinished(unavailable("purchase " + productId), null);
    }

    public void consumeAsync(Flow purchase, ConsumeListener listener) {
        listener.onConsumeFinished(purchase, unavailable("consume"));
    }
}
