/*
 * Flow layout over margin-aware children: each row fills left to right and a child that would pass
 * the inner width starts the next row. Measure and layout walk the children with the same wrapping
 * rule, skipping GONE ones. When collapsed, measure stops at the start of a third row, and layout
 * puts that child and all after it at zero size. The layout-params overrides make every child
 * carry MarginLayoutParams, which the casts in both passes rely on.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and wraps to a new row when one is full. Collapsed, it shows
 * only the first two rows.
 */
public class DefineFlowLayout extends ViewGroup {

    private static final int COLLAPSED_ROWS = 2;
    private boolean expanded;

    public DefineFlowLayout(Context context) {
        super(context);
    }

    public DefineFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows wrap against the width inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, rows = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A wrap needs x > 0, so a child wider than the row still gets a row of its own.
            // Example: with a 300 px row, children 120 wide go two to a row, as 240 + 120 > 300.
            if (x + w > maxWidth && x > 0) {
                // Collapsed, measuring stops where a third row would begin, so the height covers
                // only two rows.
                if (!expanded && rows == COLLAPSED_ROWS) break;
                height += rowHeight;
                x = 0;
                rowHeight = 0;
                rows++;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row's height is added here since it never wraps; resolveSize then applies the
        // height spec, and the width is always the spec's size.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), rowHeight = 0, rows = 1;
        boolean hidden = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + w > maxWidth && x > 0) {
                // The flag never clears, so once the third row begins every later child is hidden
                // too.
                if (!expanded && rows == COLLAPSED_ROWS) hidden = true;
                y += rowHeight;
                x = 0;
                rowHeight = 0;
                rows++;
            }
            if (hidden) {
                // A zero-size rectangle keeps the hidden child from drawing or taking touches.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Children whose params fail this check are converted by generateLayoutParams(p), so the
        // MarginLayoutParams casts always hold.
        return p instanceof MarginLayoutParams;
    }
}
