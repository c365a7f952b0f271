package app.carshop.dialog;

import app.gift2.UserInfo;

/**
 * What a user card in the room asks its host to do: send the user a gift (for song songId, 0 for
 * none), open a private chat with the user, or mention the user by name in the chat.
 */
public interface RequestListener {
    void onSendGift(String userId, String userName, long songId);

    void onPrivateChat(UserInfo info, String userName);

    void onTagUser(String userName);
}
