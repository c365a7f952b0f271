/*
 * Callback that tells the caller a gift playback has ended.
 */
package app.live.gift;

import android.os.Message;

import app.gift2.GiftMessage;

public interface GiftPlayListener {
    void onEnd(Message msg, GiftMessage giftMsg);
}
