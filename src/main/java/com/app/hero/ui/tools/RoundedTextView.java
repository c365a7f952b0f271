/*
 * A TextView that draws a rounded GradientDrawable background filled either with one color or with
 * a color state list resolved against the view's current state. The background is rebuilt from the
 * constructor, on every drawable state change and from each setter, so the state list follows
 * press or focus changes. When auto-size is enabled, onDraw shrinks the text one pixel at a time
 * until it fits the width inside the padding. Backgrounds that are not GradientDrawables are
 * rejected, so the rounded background cannot be replaced by another kind.
 */
package com.app.hero.ui.tools;

import app.util.AppUtilsKt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hero.ui.R;

public class RoundedTextView extends TextView {
    // 1: single background color, 2: background color state list
    private int backgroundMode = 1;
    private ColorStateList backgroundColorList;
    private int backgroundColor = Color.TRANSPARENT;
    private int cornerRadius;
    private boolean autoSizeText = false;

    public RoundedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // attribute indices: 0 auto-size text, 1 corner radius, 2 background color
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.rTextView, defStyle, 0);
        cornerRadius = typedArray.getDimensionPixelSize(1, 0);
        int colorId = typedArray.getResourceId(2, -1);
        // A resource reference at index 2 is read as a color state list (mode 2); otherwise the
        // value is read as a plain color that defaults to transparent (mode 1).
        if (colorId != -1) {
            backgroundMode = 2;
            backgroundColorList = ContextCompat.getColorStateList(getContext(), colorId);
        } else {
            backgroundMode = 1;
            backgroundColor = typedArray.getColor(2, Color.TRANSPARENT);
        }
        autoSizeText = typedArray.getBoolean(0, false);

        // The TypedArray is recycled after its last read and before updateBackground, which does
        // not need it.
        typedArray.recycle();

        updateBackground();
    }
    
    private void updateBackground() {
        // A new drawable is built on every call; in mode 2 with a null list it is set with no fill
        // color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        if (backgroundMode == 1) {
            drawable.setColor(backgroundColor);
        } else if (backgroundColorList != null) {
            // The color matches the current drawable state and falls back to the
            // AppUtilsKt.colorOf value when the list has no entry for that state.
            drawable.setColor(backgroundColorList.getColorForState(getDrawableState(), AppUtilsKt.colorOf(0, 0, 0, 1f)));
        }
        setBackground(drawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Re-resolving here lets state-list colors change on press, focus and similar state
        // changes.
        updateBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (autoSizeText) {
            String text = getText() + "";
            // shrink the text size until the text fits the view width inside the padding
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            if (getPaint().measureText(text) > availableWidth) {
                float textSize = getTextSize();

                // Example: width 200 with padding 10 and 10 leaves 180; text measuring 220 at 40px
                // loses 1px per step until it measures at most 180. The size never drops below
                // 1px, and nothing here grows it back.
                while (textSize > 1 && getPaint().measureText(text) > availableWidth) {
                    textSize -= 1;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void setBackground(Drawable background) {
        if (background instanceof GradientDrawable == false) {
            // Non-GradientDrawable backgrounds, such as a ColorDrawable, are ignored, so the
            // rounded background stays in place.
            return;
        }
        super.setBackground(background);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setTrue_backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Setting a single color switches to mode 1 even when a state list was set before.
        backgroundMode = 1;
        updateBackground();
    }

    public int getTrue_backgroundColor() {
        return backgroundColor;
    }

    public void setTrue_backgroundColorList(int id) {
        // The id is resolved to a ColorStateList right away, and mode 2 then uses it for every
        // later rebuild.
        backgroundColorList = ContextCompat.getColorStateList(getContext(), id);
        backgroundMode = 2;
        updateBackground();
    }
}
