/*
 * Callback interface for refresh and retry requests plus timed text updates.
 */
package app.listener;

public  interface RefreshListener {


    void onRefresh();

    void onTimeUpdate(long finishedSeconds, String text);

    void onRetry();





}
