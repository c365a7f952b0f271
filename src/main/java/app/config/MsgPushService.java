/*
 * Runs a background loop that asks the chat client, round after round, to pull push messages for
 * the current user, passing the highest sequence id held in the message store. Each round is
 * followed by a five-second pause. startService creates the single instance, sets the static
 * running flag and starts the thread if none exists. stopService and destroyService clear the flag
 * and drop the thread reference so the loop exits. destroyService also stops the client on a
 * helper thread and, after a second, restarts the service if a chat screen is on top.
 */
package app.config;

import app.util.Logger;

import android.app.Activity;

import app.notify.MessageStore;

import com.app.hero.ui.context.ActivityStack;

import app.api.ChatManager;

import app.chorus.download.UserSession;

public class MsgPushService {
    /**
     * Created lazily inside the loop and kept after a stop, so stopService and destroyService can
     * reach it.
     */
    private volatile ChatManager pushClient = null;
    private MessageStore mPushMsgModel = null;
    private Thread pushThread = null;

    public static boolean running = false;

    private static MsgPushService instance = null;

    Runnable pushMsgProcessor = () -> runLoop();

    private void runLoop() {
        do {
            if (!running) {
                return;
            }

            // stopThread sets pushThread to null, so an old loop still running sees a mismatch
            // here and ends, even if a newer thread has been started.
            if (pushThread != Thread.currentThread()) {
                break;
            }

            if (pushClient == null) {
                pushClient = new ChatManager();
            }

            if (mPushMsgModel == null) {
                mPushMsgModel = new MessageStore();
            }

            // Read again every round, so a change of user takes effect on the next iteration.
            String origUserId = UserSession.getInstance().getUserId();
            String maxSeqId = mPushMsgModel.getMaxSeqId(origUserId);

            pushClient.startPushMsg(origUserId, maxSeqId);

            if (!running) {
                break;
            }

            // interrupt() from stopThread wakes this sleep. The exception is swallowed, and the
            // checks at the top of the loop end the run.
            try {
                Thread.sleep(5 * 1000);
            } catch (Exception ignored) {
            }
        } while (true);
    }

    public static void startService() {
        if (instance == null) {
            instance = new MsgPushService();
        }

        running = true;

        Logger.getInstance().debugLog("********************* onCreate pushMsgService");

        instance.startThread();
    }

    private void startThread() {
        // A second startService while the thread exists only sets running again.
        if (pushThread == null) {
            pushThread = new Thread(pushMsgProcessor);
            pushThread.start();
        }
    }

    public static void stopService() {
        running = false;

        if (instance != null) {
            instance.stopThread();

            if (instance.pushClient != null) {
                instance.pushClient.stopPushInBackground();
            }

            Logger.getInstance().debugLog("*********************MsgPushService  destroy");
        }
    }

    private void stopThread() {
        if (pushThread != null) {
            pushThread.interrupt();
            pushThread = null;
        }
    }

    /**
     * Returns at once; stopping the client and any restart happen on tempThread.
     */
    public static void destroyService() {
        running = false;

        if (instance != null) {
            instance.stopThread();

            Logger.getInstance().debugLog("*********************MsgPushService  destroy");

            final Thread tempThread = new Thread() {
                public void run() {
                    try {
                        if (instance.pushClient != null) {
                            instance.pushClient.stopPush();
                        }

                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Activity activity = ActivityStack.getInstance().getTopActivity();

                    // Restarts only when a chat list or message content screen is in front, on
                    // that activity's UI thread.
                    if (activity != null) {
                        if (activity instanceof com.app.hero.ui.chat.ChatListActivity || activity instanceof com.app.hero.ui.chat.MsgContentActivity) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    startService();
                                }
                            });

                        }
                    }
                }
            };

            tempThread.start();
        }
    }
}
