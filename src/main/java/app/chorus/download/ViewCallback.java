/*
 * Callback with a start hook named onStart2 and a finish hook.
 */
package app.chorus.download;

public interface ViewCallback {
    public void onStart2();
    public void onFinish();
}
