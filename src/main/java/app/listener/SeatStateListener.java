/*
 * Callback interface for seat join and seat change events plus room info updates.
 */
package app.listener;

import model.SongItem2;

public  interface SeatStateListener {


    void onUserJoin(String userId, int index);

    void onSeatChanged(String userId, int index);


    void onRoomInfo(SongItem2 lrcTimeLine);

}
