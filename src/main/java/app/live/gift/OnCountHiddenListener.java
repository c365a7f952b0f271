/*
 * Receives a hidden count controller and a message carrying its view.
 */
package app.live.gift;

import android.os.Message;

/**
 * 回调：礼物个数视图隐藏后由外部回收对象
 */
public interface OnCountHiddenListener {
    void onHidden(GiftCountView viewController, Message message);
}
