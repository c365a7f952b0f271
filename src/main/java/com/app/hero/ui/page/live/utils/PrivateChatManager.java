/*
 * Keeps the private-chat session list and a bounded message history. addChatMessage cleans the
 * message text and finds the other party's session. It updates that session's count, last message
 * and time and moves it to the front. If no session exists, it creates one through LiveManager. It
 * then appends the message to the history.
 */
package com.app.hero.ui.page.live.utils;

import android.app.Activity;

import app.chorus.download.UserSession;
import app.gift2.GiftMessage;
import app.gift2.SongMeta;
import app.live.LiveManager;
import app.util.AppUtils;
import app.util.Clock;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.live.LivePrivateChatActivity;

import java.util.ArrayList;

public class PrivateChatManager {
    private String selfUserId = UserSession.getInstance().getUserId();
    private final int maxHistorySize;
    private String privateChatTip = null;
    private ArrayList<SongMeta> sessions = null;
    private ArrayList<GiftMessage> messageHistory = null;

    public PrivateChatManager() {
        this.maxHistorySize = 200;
        sessions = new ArrayList<>();
    }

    public void addChatMessage(GiftMessage message) {
        if (message == null) {
            return;
        }
        message.setExtraLabel(Clock.nowText());
        String msgContent = message.getMsgContent();
        if (msgContent != null && msgContent.trim().length() > 0) {
            if (privateChatTip == null || privateChatTip.trim().length() <= 0) {
                privateChatTip = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
            }
            // Keeps only the text after the tip, and only when the tip starts past index 0:
            // "abTIPhi" becomes "hi", while "TIPhi" stays whole.
            int index = msgContent.indexOf(privateChatTip);
            if (index > 0) {
                msgContent = msgContent.substring(index + privateChatTip.length(), msgContent.length());
            }
            message.setMsgContent(msgContent);
        }
        if (sessions == null) {
            sessions = new ArrayList<>();
        }

        boolean isExist = false;
        String recUserId="0";
        Activity activity= ActivityStack.getInstance().getTopActivity();
        if(activity!=null&&activity instanceof LivePrivateChatActivity){
            recUserId = ((LivePrivateChatActivity) activity).getRecUserId();
        }
        String userId;
        // When the message's userId is the current user, the session key is its sendUserId;
        // otherwise it is its userId.
        if(selfUserId.equals(message.getUserId())){
            userId=message.getSendUserId();
        } else {
            userId=message.getUserId();
        }
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (!sessions.get(i).getUserId().equals(userId)) {
                continue;
            }
            isExist = true;
            SongMeta room = sessions.get(i);
            // The count grows only when the message's userId is the current user, and is set to 0
            // when this session's user is the one open in LivePrivateChatActivity.
            if(selfUserId.equals(message.getUserId())){
                room.setCount(sessions.get(i).getCount() + 1);
            }
            room.setCoverUrl(message.getMsgContent());
            room.setLyricUrl(Clock.nowText());
            if(room.getUserId()!=null&&room.getUserId().equals(recUserId)){
                room.setCount( 0);
            }
            // Moving the match to index 0 keeps sessions ordered by latest message.
            if (i != 0) {
                sessions.remove(i);
                sessions.add(0,room);
            }
            break;
        }
        if (!isExist) {
            // If toChatUser returns null, no session is made, but the message still enters the
            // history.
            SongMeta song = LiveManager.getInstance().toChatUser(message);
            if(song!=null){
                if(selfUserId.equals(message.getUserId())){
                    song.setCount( song.getCount() + 1);
                }
                song.setCoverUrl(message.getMsgContent());
                song.setLyricUrl(Clock.nowText());
                if(song.getUserId() !=null&&song.getUserId().equals(recUserId)){
                    song.setCount(0);
                }
                sessions.add(0,song);
            }
        }

        if (messageHistory == null) {
            messageHistory = new ArrayList<>();
        }
        messageHistory.add(message);
        // Adding the 201st message removes the oldest, leaving 200.
        if (messageHistory.size() > maxHistorySize) {
            messageHistory.remove(0);
        }
    }

    public ArrayList<SongMeta> getSessions() {
        // Returns the field itself, so callers see later updates and can change the list.
        return sessions;
    }
}
