/*
 * Shows an ImageView with rounded corners. Each draw renders the normal image into an offscreen
 * ARGB bitmap, erases a corner shape with a DST_OUT paint, and draws that bitmap into a saved
 * layer of the real canvas. The top corners are always rounded, and the bottom two stay square
 * when hideBottomCorners is set. Corner sizes come from the roundAngleImageView styleable, or
 * default to 3 scaled by screen density when no attributes are given; in the layout editor the
 * view draws normally.
 */
package com.app.hero.ui.customview;

import app.util.BitmapLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.hero.ui.R;

public class RoundAngleImageView extends ImageView {

    private Paint cornerPaint;
    private Paint bitmapPaint;
    private int cornerWidth = 3;
    private int cornerHeight = 3;
    private boolean hideBottomCorners = false;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Each corner path runs from a point on one edge to the corner and along the other edge, then
     * follows a quarter ellipse with radii cornerWidth and cornerHeight back, so the filled area
     * is the part outside the rounding.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerHeight);
        path.lineTo(0, getHeight());
        path.lineTo(cornerWidth, getHeight());
        // The arc's box is twice each radius, e.g. 12 by 12 for 6px corners, so its quarter meets
        // the two edge points.
        path.arcTo(new RectF(0, getHeight() - (cornerHeight * 2), cornerWidth * 2 + 0, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerHeight);
        path.lineTo(0, 0);
        path.lineTo(cornerWidth, 0);
        path.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerHeight);
        path.arcTo(new RectF(getWidth() - (cornerWidth * 2), getHeight() - (cornerHeight * 2), getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerWidth, 0);
        path.arcTo(new RectF(getWidth() - (cornerWidth * 2), 0, getWidth(), 0 + (cornerHeight * 2)), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundAngleImageView);

            // getDimensionPixelSize already returns pixels, so this branch does no density
            // scaling.
            cornerWidth = a.getDimensionPixelSize(2, cornerWidth);
            cornerHeight = a.getDimensionPixelSize(1, cornerHeight);
            hideBottomCorners = a.getBoolean(0, false);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Multiplying the int by a float density truncates: 3 at density 1.5 becomes 4.
            cornerWidth *= density;
            cornerHeight *= density;
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears the destination wherever the path is drawn, using only the paint's alpha,
        // so the corners become transparent.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isInEditMode()) {
            // The layer holds the composite; restoreToCount in finally pops it even when drawing
            // fails.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try {
                // A new bitmap is made on every draw; a zero width or height makes createBitmap
                // throw, and the catch leaves the view blank for that frame.
                Bitmap map = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(map);
                super.draw(mCanvas);
                drawTopLeftCorner(mCanvas);
                drawTopRightCorner(mCanvas);

                if (!hideBottomCorners) {
                    drawBottomLeftCorner(mCanvas);
                    drawBottomRightCorner(mCanvas);
                }
                canvas.drawBitmap(map, 0, 0, bitmapPaint);
                // Freed right after drawing unless BitmapLoader.keepBitmaps is set.
                if(!BitmapLoader.keepBitmaps && !map.isRecycled()) {
                	// Native memory management
                	map.recycle();
                }
            } catch (Exception e) {
            	// ignore drawing failures
            } finally {
            	canvas.restoreToCount(sc);
            }
        } else {
            super.draw(canvas);
        }
    }

}
