// Part of the stand-in for the Google Play in-app billing layer (see GoogleBillingHelper here), which no
// served package provides: the result of one billing step.
package app.pay;

public class AnalyticsTracker {
    /** The store's response code: 0 ok, 1 cancelled by the user, 3 billing unavailable, 6 error. */
    private final int responseCode;
    private final String message;

    public AnalyticsTracker(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
