package app.listener;

import android.view.MotionEvent;

import app.gift2.GiftMessage;

/**
 * Mixes seat, page, index and text events with raw touch input through onTouch2.
 */
public  interface ClickListener {


    /**
     * The int passed alongside the seat message is named volume.
     */
    void onSeatClicked(GiftMessage giftMessage, int volume);

    void onPageSelected(int index);

    void onIndexSelected(int volume);

    void onTextSent(String text);

    void onNameClick(String nickname, GiftMessage giftMessage);


    void onTouch2(MotionEvent motionEvent);

    /** A voice chat message row was tapped; the row starts its play animation. */
    default void onVoiceClick(GiftMessage giftMessage, int position) {
    }
}
