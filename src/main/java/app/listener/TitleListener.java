/*
 * Callback interface reporting a title change with a nickname and a text.
 */
package app.listener;

public  interface TitleListener {

     void onTitleChanged(String nickname, String text);

}
