/*
 * Callback interface that passes a selected GiftInfo to its implementer.
 */
package app.listener;

import model.GiftInfo;

public  interface HostSelectListener {

    void onHostSelected(GiftInfo giftInfo);
}
