/*
 * Single callback, onFinish; PaymentChoiceDialog hands one to PaymentAdapter.
 */
package app.fashion;

public interface CountdownListener {
    void onFinish();
}
