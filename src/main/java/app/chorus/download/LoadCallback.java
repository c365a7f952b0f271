/*
 * Callback with hooks for error, load and page-show events.
 */
package app.chorus.download;

public interface LoadCallback {
    public void onError();
    public void onLoad();
    public void onPageShow();
}
