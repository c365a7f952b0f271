/*
 * ViewPager whose height follows the current page. onMeasure measures every child with unbounded
 * height and takes the current item's height. It raises that height to at least minHeight and to
 * at least minHeight + scrollHeight, then measures itself with exactly that height. Selecting a
 * page calls requestLayout, so the height is recomputed for the new page.
 */
package com.app.hero.ui.customview;

import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;

/**
 * 可适应 ViewPager 当前页面高度进行适当调整的自定义 ViewPager 控件
 */
public class AutofitViewPager extends ViewPager {

    /**
     * Minimum height in pixels. The constructor overwrites the initial 20 with the XML attribute
     * converted from dp, while setMinHeight stores its argument as pixels unchanged.
     */
    private int minHeight = 20;
    /**
     * Extra pixels above minHeight that the current page's height must reach; 0 adds nothing.
     */
    private int scrollHeight = 0;
    private Context context = null;
    private Activity activity = null;

    public void setMinHeight(final int ph) {
        minHeight = ph;
    }

    public void setScrollHeight(final int scrollH) {
        this.scrollHeight = scrollH;
    }

    public AutofitViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context is kept as an Activity only when it is one; otherwise the field stays
        // null.
        this.activity = context instanceof Activity ? (Activity) context : null;
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitViewPager);
        // Styleable index 0 is read as an int in dp, defaulting to 390, and converted to pixels on
        // the next line.
        minHeight = ta.getInt(0, 390);
        ta.recycle();
        minHeight = ResourceTextHelper.dipToPx(context, minHeight);
        this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int value) {
            }

            @Override
            public void onPageSelected(final int value) {
                // Remeasuring on selection is what makes the pager resize to the newly selected
                // page.
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Children are measured with an unspecified height so each reports its full content
            // height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (i == getCurrentItem()) {
                if (h < minHeight) {
                    h = minHeight;
                }
                // Example with minHeight 300 and scrollHeight 100: a child of 350 gives 350 − 300
                // = 50 < 100, so 400; a child of 500 keeps 500; a child of 200 is first raised to
                // 300 and then to 400.
                if ((h - minHeight) < scrollHeight) {
                    h = minHeight + scrollHeight;
                }
                height = h;
            }
        }
        // With no children, or no child at the current index, height stays 0 and the pager is
        // measured 0 pixels tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
