/*
 * Shows a centred column of large bold number lines over its whole area and animates it. The
 * column fades in, grows and rises, then fades out and, unless cancelled, asks the GiftListener to
 * remove the view. The setters only replace the lines, while play, show and start run the
 * animation. A new play first cancels any running one, so runs never overlap.
 */
package app.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Overlay that pops up the amount of a gift or reward ("+N" in the colour of its kind), grows it,
 * fades it out and then tells its {@link GiftListener} to remove it. Kinds: 1 and 3 a gift of
 * that price (3 a combo), 2 diamonds, 4 gold, 5 diamonds and gold together.
 */
public class GiftAnimView extends FrameLayout {
    /**
     * Full length of a run: fade-in takes the first 400 ms, growth 800 ms and the rise all 1600
     * ms, and fade-out runs 400 ms from 1200 ms.
     */
    private static final long DURATION_MS = 1600;

    private final LinearLayout content;
    private GiftListener listener;
    /**
     * The set now playing, kept so that play and release can cancel it before another starts.
     */
    private AnimatorSet running;

    public GiftAnimView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(false);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    private static int colorOf(int kind) {
        // Kind 2 is light blue, 4 amber and 3 orange-red; every other kind, 1 and 5 included, is
        // pink.
        switch (kind) {
            case 2:
                return Color.rgb(0x4F, 0xC3, 0xF7);
            case 4:
                return Color.rgb(0xFF, 0xC1, 0x07);
            case 3:
                return Color.rgb(0xFF, 0x57, 0x22);
            default:
                return Color.rgb(0xFF, 0x40, 0x81);
        }
    }

    private void addLine(int value, int kind) {
        TextView text = new TextView(getContext());
        // Combos read as a multiplier: value 5 of kind 3 shows x5, while kind 1 shows +5.
        text.setText(kind == 3 ? "x" + value : "+" + value);
        text.setTextColor(colorOf(kind));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setShadowLayer(6f, 0f, 2f, Color.argb(0x99, 0, 0, 0));
        text.setGravity(Gravity.CENTER);
        content.addView(text);
    }

    /** Sets the gift of price price and kind kind (1 single, 3 combo) to play. */
    public void setGift(int price, int kind) {
        // Clearing first keeps a single line on screen.
        content.removeAllViews();
        addLine(price, kind);
    }

    /**
     * prepare, setReward and showSingle only set the line; nothing plays until play, show or start
     * is called.
     */
    public void prepare(int price, int kind) {
        setGift(price, kind);
    }

    public void setReward(int value, int kind) {
        setGift(value, kind);
    }

    public void showSingle(int value, int kind) {
        setGift(value, kind);
    }

    public void showDiamondAndGold(int diamonds, int gold, int kind) {
        // Only positive amounts get a line, diamonds above gold, coloured as kinds 2 and 4. With
        // both amounts zero the column stays empty.
        content.removeAllViews();
        if (diamonds > 0) addLine(diamonds, 2);
        if (gold > 0) addLine(gold, 4);
    }

    /** Sets the gift giftId of kind kind and plays it at once. */
    public void show(int giftId, int kind) {
        setGift(giftId, kind);
        play();
    }

    public void show() {
        play();
    }

    public void start() {
        play();
    }

    public void play() {
        // Cancelling the previous set and resetting its translation lets a replay start from the
        // bottom.
        release();
        content.setAlpha(0f);
        content.setScaleX(0.4f);
        content.setScaleY(0.4f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(content, ALPHA, 0f, 1f).setDuration(DURATION_MS / 4);
        ObjectAnimator growX = ObjectAnimator.ofFloat(content, SCALE_X, 0.4f, 1.2f).setDuration(DURATION_MS / 2);
        ObjectAnimator growY = ObjectAnimator.ofFloat(content, SCALE_Y, 0.4f, 1.2f).setDuration(DURATION_MS / 2);
        // The rise is 80 dp scaled by density, for example 240 px upward at density 3.
        ObjectAnimator rise = ObjectAnimator.ofFloat(content, TRANSLATION_Y, 0f, -getResources().getDisplayMetrics().density * 80);
        rise.setDuration(DURATION_MS);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(content, ALPHA, 1f, 0f).setDuration(DURATION_MS / 4);
        fadeOut.setStartDelay(DURATION_MS * 3 / 4);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeIn, growX, growY, rise, fadeOut);
        set.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel calls onAnimationCancel before onAnimationEnd, so this flag keeps
            // a cancelled run from removing the view.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This check stops an older set's end from clearing a newer set that replaced it.
                if (running == animation) running = null;
                if (!cancelled && listener != null) listener.removeBottomGiftView();
            }
        });
        running = set;
        set.start();
    }

    /** Stops a running animation without telling the listener. */
    public void release() {
        AnimatorSet set = running;
        // running is cleared before cancel, so the ending set finds it already gone. Alpha and
        // scale are left as they are because play sets them again.
        running = null;
        if (set != null) set.cancel();
        content.setTranslationY(0f);
    }
}
