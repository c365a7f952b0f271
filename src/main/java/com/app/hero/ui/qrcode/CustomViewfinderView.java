/*
 * Draws the scanner overlay over the camera preview: four corner brackets around the framing
 * rectangle and a mask over everything outside it. Inside the frame it draws either the captured
 * result image, or a scan line moving down the frame together with candidate points reported by
 * the decoder. Sizes come from refreshSizes, and every completed draw schedules a redraw of the
 * framing area about 16 ms later, which is what animates the line. The public fields tune the look
 * and are read on every draw.
 */
package com.app.hero.ui.qrcode;

import com.google.zxing.ResultPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.app.hero.ui.R;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView {

  public LinearGradient scanGradient;

  /**
   * Bracket arm length as a fraction of the frame size: a 600 px wide frame gets 90 px horizontal
   * arms.
   */
  public float cornerRatio = 0.15F;

  /**
   * 2 dp converted to pixels for the current display; field initializers run after the superclass
   * constructor, so getResources is usable here.
   */
  public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
      getResources().getDisplayMetrics());

  public int frameColor = getResources().getColor(R.color.colorAccent);

  /**
   * Line position in pixels below frame.top; being an int, it drops the fraction of each step.
   */
  public int scanLineOffset = 0;

  public float scanLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
      getResources().getDisplayMetrics());

  /**
   * Added to the int offset, so the fraction is lost: at 0.75 density the step is 1.5 px and the
   * offset goes 0, 1, 2, moving 1 px per frame.
   */
  public float scanLineStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
      getResources().getDisplayMetrics());

  public float[] gradientPositions = {0F, 0.5F, 1F};

  /**
   * All three stops use the frame color, so the gradient renders as one solid color until these
   * colors are changed.
   */
  public int[] gradientColors = {frameColor, frameColor,frameColor};

  public CustomViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // refreshSizes must run first to update framingRect and the preview rect; if either is null
    // the method returns without scheduling another redraw.
    refreshSizes();
    Rect frame = framingRect;
    if (frame == null) {
      return;
    }
    Rect previewFrame = cameraPreview.getPreviewFramingRect();
    if (previewFrame == null) {
      return;
    }

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // 绘制四个角
    paint.setColor(frameColor);
    // Each corner is two bars: one cornerRatio of the frame width long and cornerThickness high,
    // and one cornerThickness wide and cornerRatio of the height long.
    canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * cornerRatio,
        frame.top + cornerThickness, paint);
    canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness,
        frame.top + frame.height() * cornerRatio, paint);
    canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.top,
        frame.right, frame.top + cornerThickness, paint);
    canvas.drawRect(frame.right - cornerThickness, frame.top,
        frame.right + 1, frame.top + frame.height() * cornerRatio, paint);
    canvas.drawRect(frame.left, frame.bottom - cornerThickness,
        frame.left + frame.width() * cornerRatio, frame.bottom + 1, paint);
    canvas.drawRect(frame.left, frame.bottom - frame.height() * cornerRatio,
        frame.left + cornerThickness, frame.bottom, paint);
    canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.bottom - cornerThickness,
        frame.right, frame.bottom + 1, paint);
    canvas.drawRect(frame.right - cornerThickness, frame.bottom - frame.height() * cornerRatio,
        frame.right + 1, frame.bottom, paint);

    // 绘制四边的框
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // 上
    canvas.drawRect(0, 0, width, frame.top, paint);
    // 左
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    // 右
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    // 下
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    // With a result image the mask uses resultColor and the image replaces the scan line and
    // points.
    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(160);
      canvas.drawBitmap(resultBitmap, null, frame, paint);
    } else {

      // 绘制中间的线
      scanLineOffset += scanLineStep;
      // The line restarts at the top once its offset reaches the frame height; with 3 px steps on
      // a 300 px frame it wraps after 100 frames.
      if (scanLineOffset >= frame.height()) {
        scanLineOffset = 0;
      }

      scanGradient = new LinearGradient(frame.left, frame.top + scanLineOffset, frame.right, frame.top + scanLineOffset,
                      gradientColors,gradientPositions, Shader.TileMode.CLAMP);
      paint.setShader(scanGradient);
      canvas.drawRect(frame.left,
          frame.top + scanLineOffset,
          frame.right,
          frame.top + scanLineOffset + scanLineHeight, paint);

      // Clearing the shader keeps the corner and mask rectangles on the next draw in plain colors.
      paint.setShader(null);

      // Decoder points are in preview coordinates: a 600 px frame over a 1200 px preview gives
      // 0.5, so a point at x 400 lands 200 px right of frame.left.
      float scaleX = frame.width() / (float) previewFrame.width();
      float scaleY = frame.height() / (float) previewFrame.height();

      List<ResultPoint> currentPossible = possibleResultPoints;
      List<ResultPoint> currentLast = lastPossibleResultPoints;
      int frameLeft = frame.left;
      int frameTop = frame.top;
      // Points gathered since the last draw are shown large, then moved to
      // lastPossibleResultPoints while a fresh list collects new ones; the batch before them is
      // shown small and faded once, then dropped when no new points arrived.
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(160);
        paint.setColor(resultPointColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
              frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
        }
      }
      if (currentLast != null) {
        paint.setAlpha(80);
        paint.setColor(resultPointColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
              frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
        }
      }
    }

    // Limits the scheduled redraw to the framing rectangle, about 16 ms ahead, which drives the
    // line and point animation.
    postInvalidateDelayed(16L, frame.left, frame.top, frame.right, frame.bottom);
  }
}
