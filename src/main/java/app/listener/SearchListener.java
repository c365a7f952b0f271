/*
 * Callback interface that receives a search text string from its caller.
 */
package app.listener;

public  interface SearchListener {



    void onSearch(String text);

}
