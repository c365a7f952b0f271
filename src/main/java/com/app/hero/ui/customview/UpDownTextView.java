package com.app.hero.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows a list of lines one at a time, rolling each new line in from below (or above). */
public class UpDownTextView extends TextSwitcher {

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;
    private static final long INTERVAL_MS = 3000;

    private final List<String> lines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private boolean rolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!rolling || lines.isEmpty()) {
                rolling = false;
                return;
            }
            index = (index + 1) % lines.size();
            setText(lines.get(index));
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public UpDownTextView(Context context) {
        this(context, null);
    }

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
            return tv;
        });
        setTextDirection(DIRECTION_UP);
    }

    public void setTextList(ArrayList<String> list) {
        lines.clear();
        if (list != null) lines.addAll(list);
        index = 0;
        setCurrentText(lines.isEmpty() ? "" : lines.get(0));
    }

    /** DIRECTION_UP rolls new lines in from below, DIRECTION_DOWN from above. */
    @Override
    public void setTextDirection(int direction) {
        float from = direction == DIRECTION_DOWN ? -1f : 1f;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -from);
        in.setDuration(400);
        out.setDuration(400);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void startRolling() {
        if (rolling || lines.size() < 2) return;
        rolling = true;
        handler.postDelayed(next, INTERVAL_MS);
    }

    public void stopRolling() {
        rolling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRolling();
        super.onDetachedFromWindow();
    }
}
