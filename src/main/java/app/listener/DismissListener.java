/*
 * Callback interface with a single no-argument dismissal notification for its implementer.
 */
package app.listener;

public  interface DismissListener {


    void onDismissed();
}
