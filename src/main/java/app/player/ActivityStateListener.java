/*
 * Callback contract through which the player reports start, errors, readiness and completion to
 * its owner.
 */
package app.player;

public interface ActivityStateListener {
    public void onStart();

    public void onError();

    public void onPrepared();

    public void onCompletion();
}
