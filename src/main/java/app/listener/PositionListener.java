/*
 * Callback interface that reports a single int value when a position changes.
 */
package app.listener;

public interface PositionListener {



    void onPositionChanged(int volume);







}
