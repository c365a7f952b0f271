package app.room;

import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;

/**
 * The room screen as the room controller (LiveManager) reports to it: chat, system and notice
 * messages, gifts and their effects, songs starting and stopping, linked-mic requests and queue
 * members.
 */
public interface LiveRoomView {
    void showMessage(GiftMessage message);

    void showSystemMessage(GiftMessage message);

    void showNotice(GiftMessage message, String tip);

    void showGift(GiftMessage message, boolean special);

    void showGiftEffect(GiftMessage message, boolean special);

    void updateGiftCount(int count);

    void showLinkMicRequest(GiftMessage message);

    void onSpecifySing(GiftMessage message);

    void onSongStart(FriendInfo song, GiftMessage message);

    void onSongStop(FriendInfo song, GiftMessage message);

    void onQueueUserChanged(GiftMessage message, QueueUser user);

    /** The users now on the seats of the song on stage, singer first. */
    void updateSeatUsers(ArrayList<String> userIds);
}
