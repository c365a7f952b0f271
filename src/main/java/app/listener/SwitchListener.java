/*
 * Callback interface with one no-argument switch notification for its implementer.
 */
package app.listener;

public interface SwitchListener {


    void onSwitch();
}
