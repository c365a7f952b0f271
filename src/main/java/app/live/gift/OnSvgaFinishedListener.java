/*
 * Called when an SVGA gift ends; both arguments are null if it never started.
 */
package app.live.gift;

import android.os.Message;

import app.gift2.GiftMessage;

/**
 * SVGA 动画播放完成回调
 */
public interface OnSvgaFinishedListener {
    void onAnimFinished(Message message, GiftMessage giftMessage);
}
