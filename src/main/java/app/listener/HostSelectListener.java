package app.listener;

import app.model.GiftInfo;

public  interface HostSelectListener {

    /**
     * Hands over the selected GiftInfo as the chosen host.
     */
    void onHostSelected(GiftInfo giftInfo);
}
