/*
 * Shows a lyric or a plain text whole, with no timing and no highlight, each line in a
 * fixed-height row centred across the width. setLyric turns the parser's lines into strings, or
 * splits the text at newlines when the parser gives none. It then remeasures and scrolls the
 * enclosing list view back to the top. The measured height is the row count times the row height,
 * so a change of text size also needs a new layout.
 */
package com.app.hero.ui.onlineplayer;

import app.data.LrcParser;
import app.data.LyricLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.player.LyricStyle;

/**
 * A lyric or a title shown whole and without timing, one line under another, inside its
 * scrolling list view.
 */
public class OnlinePlayerStaticLrcView extends View {

    /** The scrolling frame this view sits in. */
    public OnlinePlayerLrcListView lrcView = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] lines = new String[0];
    private boolean clearShadow = false;

    public OnlinePlayerStaticLrcView(Context context) {
        this(context, null);
    }

    public OnlinePlayerStaticLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(LyricStyle.textSize);
        paint.setColor(Color.WHITE);
        applyShadow();
    }

    /** Shows the lines of parser or, without one, the given text. */
    public void setLyric(LrcParser parser, String text, int type) {
        LyricLine[] parsed = parser != null ? parser.getLines() : null;
        if (parsed != null && parsed.length > 0) {
            lines = new String[parsed.length];
            for (int i = 0; i < parsed.length; i++) {
                // A null line or a null line text becomes an empty string, so onDraw never passes
                // null to drawText.
                lines[i] = parsed[i] != null && parsed[i].text != null ? parsed[i].text : "";
            }
        } else {
            // An empty parsed array also falls back to the text. A null text leaves no rows, so
            // the height is only the suggested minimum.
            lines = text != null ? text.split("\n") : new String[0];
        }
        requestLayout();
        invalidate();
        if (lrcView != null) {
            // Each new lyric starts from its first line, not from where the previous one was
            // scrolled.
            lrcView.scrollTo(0, 0);
        }
    }

    public void setLrc(LrcParser parser, String lrcText, int displayType) {
        setLyric(parser, lrcText, displayType);
    }

    public void refresh() {
        invalidate();
    }

    public void setClearShodow(boolean clear) {
        clearShadow = clear;
        applyShadow();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    private void applyShadow() {
        if (clearShadow) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
        }
    }

    private int lineHeight() {
        // A row is the font's spacing plus the lyric padding above and below.
        return (int) (paint.getFontSpacing() + LyricStyle.linePadding * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.max(lines.length * lineHeight(), getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = lineHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < lines.length; i++) {
            // The baseline sits one padding below the row's top, minus the negative ascent.
            canvas.drawText(lines[i], x, i * h + LyricStyle.linePadding - paint.ascent(), paint);
        }
    }
}
