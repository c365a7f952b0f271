/*
 * Callback interface that receives a changed text string from its caller.
 */
package app.listener;

public  interface TextListener {
    void onTextChanged(String text);
}
