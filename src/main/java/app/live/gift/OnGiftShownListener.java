/*
 * Called when a gift animation ends; message is null if nothing showed.
 */
package app.live.gift;

import android.os.Message;

/**
 * 礼物动画结束后的回调
 */
public interface OnGiftShownListener {
    void onGiftShown(Message message);
}
