/*
 * Shares one field, banner, between the runs. show builds a single-line white TextView, pins it to
 * the container's top and starts a linear translate animation on it. The animation's end listener
 * posts the cleanup, and removeBanner detaches whichever view the field holds at that moment. show
 * creates and adds views directly, so Android requires it to be called on the UI thread.
 */
package app.bgmusic;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gift2.GiftMessage;

/**
 * Runs a room's effect message (server type 4) once across the top of the room as a banner, then
 * removes it and calls back. A message that arrives while one runs replaces it.
 */
public class RunDataView {
    /**
     * Length of one run. The text moves from +1 to -1 parent widths, so it covers twice the
     * container's width in this time: a 1080px container gives 2160px over 6000ms, which is 0.36px
     * per ms.
     */
    private static final long RUN_MS = 6000L;

    private final Context context;
    private TextView banner;

    public RunDataView(Context context) {
        this.context = context;
    }

    public void show(GiftMessage msg, RelativeLayout container, Runnable onFinished) {
        // Even with nothing to show, onFinished still runs, so a caller that waits for it to show
        // the next message goes on.
        if (container == null || msg == null) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        removeBanner();
        TextView view = new TextView(context);
        view.setText(msg.getMsgContent());
        view.setTextColor(Color.WHITE);
        view.setSingleLine(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(view, params);
        banner = view;
        // From the right edge of the room until the text has left on the left.
        TranslateAnimation run = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        run.setDuration(RUN_MS);
        run.setInterpolator(new LinearInterpolator());
        run.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.post(() -> {
                    // The identity check keeps an older run's end from removing a newer banner
                    // that replaced it; its onFinished still runs.
                    if (banner == view) {
                        removeBanner();
                    }
                    if (onFinished != null) {
                        onFinished.run();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(run);
    }

    /**
     * Clears the field before stopping the animation and detaching the view. It does nothing when
     * no banner is set, and it detaches the view only from a RelativeLayout parent.
     */
    private void removeBanner() {
        TextView view = banner;
        banner = null;
        if (view != null) {
            view.clearAnimation();
            if (view.getParent() instanceof RelativeLayout) {
                ((RelativeLayout) view.getParent()).removeView(view);
            }
        }
    }
}
