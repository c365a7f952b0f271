/*
 * Callback for a Boolean state change and a string result.
 */
package app.qrcode;

public interface ResultCallback {

    public void onStateChanged(Boolean state);

    public void onResultReady(String result, Boolean state);
}
