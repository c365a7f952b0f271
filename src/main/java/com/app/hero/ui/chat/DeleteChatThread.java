/*
 * Runs ChatManager.deleteChat off the main thread with the activity's user id, the deleted user's
 * id, and the type recorded just before the thread starts.
 */
package com.app.hero.ui.chat;

import app.api.ChatManager;

class DeleteChatThread extends Thread {
    final DeleteChatListener listener;

    public void run() {
        ChatManager.getInstance().deleteChat(listener.activity.userId, listener.userId, listener.activity.deletedChatType);
    }

    DeleteChatThread(DeleteChatListener listener) {
        this.listener = listener;
    }
}
