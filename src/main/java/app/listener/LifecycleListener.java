/*
 * Callback interface with two no-argument notifications, one for stop and one for start.
 */
package app.listener;

public interface LifecycleListener {



    void onStop2();






    void onStart();
}
