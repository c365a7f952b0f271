/*
 * Paints a darkened overlay around the crop frame, using the same frame geometry as CropView. The
 * padding must be set to the same value on both views for the overlay to line up with the crop
 * area.
 */
package cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Darkens everything outside the square crop frame (the view's width less the horizontal padding
 * on each side, centred vertically) and outlines the frame.
 */
public class MaskView extends View {
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int horizontalPadding;

    public MaskView(Context context) {
        super(context);
        // Translucent black for the shaded area.
        shade.setColor(Color.parseColor("#AA000000"));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        // The outline is 2 dp wide, converted to pixels with the screen density.
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // This is the same frame calculation as CropView's frame, done in ints.
        int side = width - 2 * horizontalPadding;
        int top = (height - side) / 2;
        int bottom = top + side;
        // Draws four shaded bands, top, bottom, left and right, which leave only the frame clear
        // before the outline is drawn on it.
        canvas.drawRect(0, 0, width, top, shade);
        canvas.drawRect(0, bottom, width, height, shade);
        canvas.drawRect(0, top, horizontalPadding, bottom, shade);
        canvas.drawRect(width - horizontalPadding, top, width, bottom, shade);
        canvas.drawRect(horizontalPadding, top, width - horizontalPadding, bottom, border);
    }
}
