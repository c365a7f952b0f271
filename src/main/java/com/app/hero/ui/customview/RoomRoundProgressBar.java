/*
 * Draws a circular progress indicator: a full ring in circlePaint with an arc or filled sector
 * over it in progressPaint, starting at the top and sweeping clockwise by progress / max of 360
 * degrees. The constructor reads the colours, ring width, max and style from the roundProgressBar
 * styleable, falling back to the defaults below. The colour and width setters update the paints at
 * once. The progress setters clamp to 0..max and call postInvalidate, so they can be called from
 * any thread.
 */
package com.app.hero.ui.customview;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;

/**
 * 圆形报时进度条控件
 */
public class RoomRoundProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint circlePaint;
    /**
     * Paint for the progress arc; drawRoundArc switches its style on each draw according to style.
     */
    private Paint progressPaint;

    /**圆环的颜色*/
    private int circleColor;
    /**圆环进度的颜色*/
    private int roundProgressColor;

    /**圆环的宽度*/
    private float roundWidth;

    /**最大进度*/
    private int max = 100;
    /**当前进度*/
    private int progress = 0;

    /**报时进度背景圆颜色*/
    private final int defaultCircleColor = 0x80ffffff;
    /**报时进度背景圆进度条颜色*/
    private final int defaultRoundProgressColor = 0xffffffff;

    /**
     * 0 draws a stroked arc and 1 a filled sector; any other value draws only the background ring.
     */
    private int style;

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * 设置圆环颜色
     * @param cricleColor
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
        circlePaint.setColor(cricleColor);
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    /**
     * 设置进度圆环颜色
     * @param cricleProgressColor
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
        progressPaint.setColor(cricleProgressColor);
    }

    public int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     */
    public void setMax(int max) {
        // Zero is accepted and makes drawRoundArc skip the progress arc; the current progress is
        // not clamped again to the new max.
        if(max < 0){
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
        // Compared before clamping, so a repeated value returns without a redraw, while e.g. -5
        // when progress is already 0 still passes and posts one.
        if(progress == this.progress){
            return;
        }
        if(progress < 0){
            progress = 0;
        }
        if(progress > max){
            progress = max ;
        }
        if(progress <= max){
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 重置进度并刷新
     * @param progress 进度
     */
    public void setProgressAndInvalidate(int progress){
        // Unlike setProgress, a negative value throws, and an unchanged value still posts a
        // redraw.
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > max){
            progress = max ;
        }
        if(progress <= max){
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getRoundProgressColor() {
        return roundProgressColor;
    }

    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
        progressPaint.setColor(roundProgressColor);
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        circlePaint.setStrokeWidth(roundWidth);
        progressPaint.setStrokeWidth(roundWidth);
    }

    public RoomRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        /**
         * 获取自定义属性和默认值
         */
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.roundProgressBar);
        //获取自定义属性和默认值
        circleColor = mTypedArray.getColor(1, defaultCircleColor);
        // Attributes are read by index into the styleable array; each falls back to the default
        // field or dimension when it is not set in XML.
        roundProgressColor = mTypedArray.getColor(2, defaultRoundProgressColor);
        roundWidth = mTypedArray.getDimension(4, AppUtils.getDimenPixels(R.dimen.room_time_round_width));
        max = mTypedArray.getInteger(0, 100);
        style = mTypedArray.getInt(5, 0);

        //用来回收TypedArray，以便后面重用。在调用这个函数后，你就不能再使用这个TypedArray
        mTypedArray.recycle();

        //画笔初始化
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(roundWidth);
        circlePaint.setStyle(Paint.Style.STROKE);//空心环
        circlePaint.setAntiAlias(true);//去锯齿


        progressPaint = new Paint();
        progressPaint.setStrokeWidth(roundWidth);
        progressPaint.setColor(roundProgressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);//进度空心环
        // The progress stroke gets a shadow of radius 2 with no offset around it.
        progressPaint.setShadowLayer(2.0f,0,0, 0xffb8b8b8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width serves as both x and y, so the ring fits a square as wide as the view.
        // The radius keeps the stroke inside it: width 100 and ring width 10 give centre 50 and
        // radius 45, so the stroke covers 40 to 50 from the centre.
        int centre = getWidth() / 2;//获取图形中心

        //先画空心圆环
        int radius = (int) (centre - roundWidth / 2);
        //画空心环
        canvas.drawCircle(centre, centre, radius, circlePaint);

        //再画进度条
        drawRoundArc(centre, radius, roundProgressColor, canvas);

    }

    /**
     * 画圆弧
     * @param centre 圆的中心
     * @param radius 圆环半径
     * @param color 圆环颜色
     * @param canvas 画布
     */
    private void drawRoundArc(int centre, int radius, int color, Canvas canvas) {
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限
        // Returning on a zero max avoids dividing by zero in the sweep angle.
        if (max == 0) {
            return;
        }

        switch (style) {
            case 0://空心环
                progressPaint.setStyle(Paint.Style.STROKE);
                // The sweep multiplies before the integer division: progress 25 of 100 gives 90
                // degrees, starting at 270 (the top) and going clockwise.
                canvas.drawArc(oval, 270, 360 * progress / max, false, progressPaint);  //根据进度画圆弧
                break;
            case 1://实心扇形
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // In sector style nothing is drawn at zero progress.
                if(progress != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, true, progressPaint);
                break;
        }
    }
}
