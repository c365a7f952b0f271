/*
 * Callback interface reporting a tab position change together with a user name.
 */
package app.listener;

public  interface TabListener {



    void onTabChanged(int position, String userName);





}
