/*
 * Confirmation callback for deleting one chat: on result 1 it finds the first row with the stored
 * user id, records that row's type on the activity, removes it, re-renders the list, and deletes
 * the chat from ChatManager on a background thread.
 */
package com.app.hero.ui.chat;

import dialog.ConfirmDialogListener;

class DeleteChatListener implements ConfirmDialogListener {
    final ChatListActivity activity;
    final String userId;

    public void onResult(int result) {
        if (result == 1 && userId != null && activity.chatList != null && activity.chatList.size() > 0) {
            for (int i = 0; i < activity.chatList.size(); i++) {
                if (userId.equals(activity.chatList.get(i).getUserId())) {
                    activity.deletedChatType = activity.chatList.get(i).getType();
                    activity.chatList.remove(i);
                    activity.refreshList();
                    new DeleteChatThread(this).start();
                    return;
                }
            }
        }
    }

    DeleteChatListener(ChatListActivity activity, String str) {
        this.activity = activity;
        this.userId = str;
    }
}
