/*
 * Callback interface reporting a chosen GiftInfo with text, plus a dismissal.
 */
package app.listener;

import model.GiftInfo;

public  interface ItemSelectListener {


    void onItemSelected(GiftInfo giftInfo, String text);

    void onDismiss();


}
