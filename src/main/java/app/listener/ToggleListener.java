/*
 * Callback interface reporting an on/off state together with a name.
 */
package app.listener;

public interface ToggleListener {


    void onToggle(boolean enabled, String name);


}
