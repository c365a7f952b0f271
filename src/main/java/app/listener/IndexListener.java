/*
 * Callback interface reporting a new integer index to its implementer.
 */
package app.listener;

public interface IndexListener {


    void onIndexChanged(int index);


}
