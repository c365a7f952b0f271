package com.app.hero.ui.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * The challenge room's countdown (room type 3): shows the seconds left as m:ss. A frame flying to
 * it (getFrame) highlights it until reset(); the colour follows whether someone is singing.
 */
public class LiveChallengeTimeView extends TextView {

    private boolean onLive;
    private boolean highlighted;

    public LiveChallengeTimeView(Context context) {
        this(context, null);
    }

    public LiveChallengeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        applyColor();
    }

    /** seconds left; below zero shows 0:00. */
    public void setTime(int seconds) {
        int s = Math.max(0, seconds);
        setText(String.format(Locale.US, "%d:%02d", s / 60, s % 60));
    }

    public void setOnLiveState(boolean live) {
        onLive = live;
        applyColor();
    }

    /** The image that flies into the timer for this code: "+code" drawn at the timer's size. */
    public Bitmap getFrame(int code) {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("+" + code, w / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        highlighted = true;
        applyColor();
        return bitmap;
    }

    /** Where a flying frame lands, from the view's left edge: its right edge. */
    public int getAnimationWidth() {
        return getWidth();
    }

    /** Where a flying frame lands, from the view's top edge: its bottom edge. */
    public int getAnimationHeight() {
        return getHeight();
    }

    /** Ends the highlight once the flying frame has arrived. */
    public void reset() {
        highlighted = false;
        applyColor();
    }

    private void applyColor() {
        setTextColor(highlighted ? Color.YELLOW : (onLive ? Color.WHITE : Color.LTGRAY));
    }
}
