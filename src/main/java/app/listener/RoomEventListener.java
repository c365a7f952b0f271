/*
 * Callback contract through which room events reach an implementer: membership changes such as
 * enter, leave, kick and ban, seat and mic state, roles, notices, broadcasts, gifts, queue updates
 * and connection state. Many methods carry a GiftMessage, some alongside a FriendInfo, UserInfo,
 * SongInfo or queue object, while others take only flags or text. getRoomStatus is the one method
 * that returns a value. addMessage is the only method with a body, and it routes an ImageSpec into
 * onRoomMessage, so implementers get that path without overriding it.
 */
package app.listener;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

public interface RoomEventListener {



    void onUserRemoved(GiftMessage giftMessage);

    void onMicStateChanged(boolean open, boolean mute);

    void onUserSpeak(GiftMessage giftMessage, boolean speak);

    void onSeatUpdated(FriendInfo friendInfo, GiftMessage giftMessage);

    void onUserRank(GiftMessage giftMessage, SongInfo liveInfo);

    void onEnterSuccess();

    void onUserEnter(GiftMessage giftMessage, UserInfo userInfo, boolean login);

    void onDisConnected();

    void onRecordIsOpend();

    void onReconnect();

    void onUserMuted(GiftMessage giftMessage);

    void onUserRole(GiftMessage giftMessage);

    void onNoticeChanged(String notice);

    /**
     * The implementer supplies its current room status as an int; this interface defines no
     * meaning for the values.
     */
    int getRoomStatus();

    void onRoomClosed();

    void onRoomLevelChanged(int level);

    void onRoomUserSet(FriendInfo friendInfo, GiftMessage giftMessage);

    void onUserLeft(GiftMessage giftMessage);

    void onRoomMessage(boolean login, String text);

    void onRoomBroadcast(int uid, String text, String extra);

    void onUserBanned(GiftMessage giftMessage);



    void onUserSendGift(GiftMessage giftMessage);

    void onUserMicOpen(GiftMessage giftMessage, boolean open);


    void onSeatOrder(FriendInfo friendInfo, GiftMessage giftMessage);

    void onUserRecordOpen(GiftMessage giftMessage);

    void onUserAdminSet(GiftMessage giftMessage);

    void onUserQueue(GiftMessage giftMessage, QueueUser queueUser);

    void onUserKicked(GiftMessage giftMessage);

    void onUserRoleChanged(GiftMessage giftMessage, UserInfo userInfo);

    void onUserListUpdated(ArrayList<UserInfo> userInfoArrayList);

    void onFollowListUpdated(ArrayList<Long> uidList);

    void onUserShow(GiftMessage giftMessage);

    void onUserHide(GiftMessage giftMessage);

    void onUserOnline(GiftMessage giftMessage);

    /** A user asks to join the song on stage. */
    void onReqLm(QueueSong song, QueueUser user);

    void showNotice(String notice);

    /** A chat line the room could not send; it is shown locally as a room message (its text is in fontName). */
    default void addMessage(ImageSpec spec) {
        // Delegates with login set to false, so an implementer's onRoomMessage also handles these
        // locally shown lines.
        onRoomMessage(false, spec.fontName);
    }
}
