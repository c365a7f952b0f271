package app.listener;

import app.gift2.Badge;
import app.live.adapter.CarAdapter;

public  interface SeatActionListener {



    void onMessageReceived(Badge badge);

    void onMicInvite(String userName, String userId, int index);

    /**
     * Carries both an index and a seatIndex, plus the chosen car row (CarAdapter.ViewHolder) and an action type.
     */
    void onMicAction(int index, int seatIndex, CarAdapter.ViewHolder item, String userId, String extra, String userName, int type);
}
