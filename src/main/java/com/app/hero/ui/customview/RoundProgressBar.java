/*
 * Draws a small download indicator in one of two modes chosen by downing. While downloading it
 * shows a background ring, a progress arc or sector inside it and a centre square; otherwise it
 * shows the wait text centred in the view. onDraw resets a single Paint for each part. setProgress
 * clamps to 0..max, switches to downloading mode and posts a redraw, and startDowning and
 * stopDowning switch modes; most other setters only store a value that shows at the next draw.
 */
package com.app.hero.ui.customview;

import app.util.AppUtils;
import util.Logger;
import app.util.TextLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;

/**
 * 圆形进度条控件
 */
public class RoundProgressBar extends View {
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否显示中间的矩形
     */
    private boolean showCenterRect = true;
    /**
     * 中间矩形大小
     */
    private int centerRectSize = 14;
    /**
     * 圆环的颜色
     */
    private int roundColor;
    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;
    /**
     * 等待文字的颜色
     */
    private int textColor;
    /**
     * 等待时中间的文字大小
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 圆环进度的宽度
     */
    private float roundProgressWidth;
    /**
     * 是否显示等待文字
     */
    private boolean showWaitText;
    /**
     * 等待文字的宽度
     */
    private int waitTextWidth;

    /**
     * Text drawn in the idle state; its width is measured once in the constructor.
     */
    private final String waitText = "等待";
    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * Fallbacks used when the styleable sets no ring, progress or text colour.
     */
    private final int defaultColor = 0xffeb6188;
    private final int defaultProgressColor = 0xffeb6188;
    private final int defaultTextColor = 0xffeb6188;
    /**
     * 样式 ：
     * 0 ： 空心环
     * 1 ： 实心扇形
     */
    private int style;

    /**
     * 是否在下载中
     */
    private boolean downing = false;
    /**
     * Baseline cached for the wait text; 0 means not computed yet, and the first idle draw fills
     * it from the view height at that moment.
     */
    private int textBaseline;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Posting the invalidate lets this run off the UI thread.
     */
    public void startDowning() {
        downing = true;
        postInvalidate();
    }

    public void stopDowning() {
        downing = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿

        // showCenterRect also controls this background ring, not just the square.
        if (showCenterRect) {//如果需要显示中间的矩形，画出圆环作为背景
            canvas.drawCircle(centre, centre, radius, paint); //画出圆环
        }

        if (downing) {//在下载中
            // The progress ring sits just inside the background ring: width 40, ring width 2 and
            // progress width 4 give centre 20, background radius 19 and progress radius 16, so the
            // strokes cover 14 to 18 and 18 to 20.
            radius = (int) (centre - roundWidth / 2 - roundProgressWidth / 2); //等待进度的半径
            paint.setStrokeWidth(roundProgressWidth);
            paint.setColor(roundProgressColor);
            RectF oval = new RectF(centre - radius, centre - radius, centre
                    + radius, centre + radius); // 用于定义的弧形的形状和大小的界限

            switch (style) {
                case 0://空心环
                    paint.setStyle(Paint.Style.STROKE);
                    // A zero max draws a zero sweep instead of dividing by zero; otherwise
                    // progress 50 of 100 sweeps 180 degrees clockwise from the top.
                    canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
                    break;
                case 1://实心扇形
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    if (progress != 0)
                        canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, true, paint);
                    break;
            }

            if (showCenterRect) {
                paint.setStyle(Paint.Style.FILL);
                // The square is filled in the progress colour still set on the paint; with integer
                // halves a size of 14 reaches 7 pixels on each side of the centre.
                canvas.drawRect(centre - centerRectSize / 2, centre - centerRectSize / 2, centre + centerRectSize / 2, centre + centerRectSize / 2, paint);
            }
        } else {//未下载
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // The wait text shows only in ring style, so sector style leaves the idle view blank.
            if (showWaitText && style == 0) {
                if (textBaseline == 0)
                    textBaseline = TextLayout.getTextBaseline(getHeight(), textSize);
                // Subtracting half the measured width centres the text horizontally, given the
                // paint's default left alignment.
                canvas.drawText(waitText, centre - waitTextWidth / 2, textBaseline, paint);
            }
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * 设置圆环颜色
     *
     * @param cricleColor
     */
    public void setCricleColor(int cricleColor) {
        // Only stored; like the other plain setters below, no redraw is posted.
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    /**
     * 设置进度圆环颜色
     *
     * @param cricleProgressColor
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度，
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress 进度值
     */
    public void setProgress(int progress) {
        // Any progress update switches to downloading mode, even progress 0.
        downing = true;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
        Logger.getInstance().debugLog("*************progress:" + progress + ",max:" + max);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Overwritten below by the attribute at index 0, which itself defaults to 100.
        max = 100;
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.roundProgressBar);

        //获取自定义属性和默认值
        roundColor = mTypedArray.getColor(1, defaultColor);
        roundProgressColor = mTypedArray.getColor(2, defaultProgressColor);
        textColor = mTypedArray.getColor(6, defaultTextColor);
        textSize = mTypedArray.getDimension(8, AppUtils.getDimenPixels(R.dimen.song_list_item_wait_text_size));
        roundWidth = mTypedArray.getDimension(4, AppUtils.getDimenPixels(R.dimen.song_list_item_wait_round_size));
        roundProgressWidth = mTypedArray.getDimension(3, AppUtils.getDimenPixels(R.dimen.song_list_item_wait_progress_size));
        max = mTypedArray.getInteger(0, 100);
        showWaitText = mTypedArray.getBoolean(7, true);
        style = mTypedArray.getInt(5, 0);

        mTypedArray.recycle();
        // Measured with the textSize read here; setTextSize does not measure again, so centring
        // keeps using this width.
        waitTextWidth = TextLayout.measureTextWidth(waitText, textSize);

        // Replaces the field's initial 14 with a dimension resource.
        centerRectSize = AppUtils.getDimenPixels(R.dimen.song_list_item_wait_wait_rect_size);
    }

    public int getRoundColor() {
        return roundColor;
    }

    /**
     * @param roundColor 圆环颜色
     */
    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public int getRoundProgressColor() {
        return roundProgressColor;
    }

    /**
     * @param roundProgressColor 圆环进度颜色
     */
    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * @param textColor 等待文字的颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * @param textSize 等待文字的大小
     */
    public void setTextSize(float textSize) {
        // The cached textBaseline and waitTextWidth keep the values computed from the earlier
        // size.
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * @param roundWidth 圆环的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public float getRoundProgressWidth() {
        return roundProgressWidth;
    }

    /**
     * @param roundProgressWidth 圆环进度的宽度
     */
    public void setRoundProgressWidth(float roundProgressWidth) {
        this.roundProgressWidth = roundProgressWidth;
    }

    public void setIsShowCenterRect(boolean isShowCenterRect) {
        showCenterRect = isShowCenterRect;
    }

    /**
     * Unlike startDowning and stopDowning, this does not post a redraw.
     */
    public void setDowning(boolean downing) {
        this.downing = downing;
    }
}
