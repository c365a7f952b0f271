/*
 * Draws a recording countdown overlay: a digit or go bitmap centered on the anchor's y and,
 * centered on the same point, a tip line on a background strip. The caller sets the target start
 * time with setState or setStartTime, turns the overlay on with setVisible, and feeds elapsed time
 * to updateElapsed, which picks the step from how far ahead the start still lies. draw paints only
 * while the overlay is visible. updateElapsed hides it one second after the start is reached, and
 * setState hides it for some states. Bitmaps are loaded once in the constructor and released by
 * recycle.
 */
package privinix.recordhelp;

import app.util.BitmapLoader;
import app.util.Prefs;
import app.util.ResourceTextHelper;
import app.util.TextLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

public class RecordCountdownView
{
    // 动画与状态
    private final int stepOne = 1, stepTwo = 2, stepThree = 3, stepFour = 4, stepGo = 5;
    /**
     * Stays 0 until updateElapsed first sees the start within 3 seconds. Any value other than the
     * four drawn steps draws nothing.
     */
    private int currentStep = 0;
    private ArrayList<Bitmap> bitmapList = null;
    private int currentState, maxStep;
    private long stateStartTime, elapsedTime;
    private boolean visible, active;
    // 坐标与尺寸
    private int[] anchorPos = { 0, 0 };
    public int tipTextSize = 0;
    // 图像资源
    private Paint textPaint = null, bitmapPaint = null;
    private Bitmap num1Red = null, num1White = null, num2Red = null, num2White = null, num3Red = null, num3White = null, goRed = null, goWhite = null;
    private Bitmap helpBgModeOne = null, helpBgModeZero = null, scaledHelpBgZero = null, scaledHelpBgOne = null;
    // 提示
    private int currentTipIndex = 0, tipOffset = 0, lastTipIndex = -1;
    private String[] tipLines = null;
    private boolean showTips = true;

    public RecordCountdownView()
    {
        currentStep = 0;
        currentState = 0;
        stateStartTime = 0;
        elapsedTime = 0;
        maxStep = 1;
        visible = false;
        active = true;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        loadBitmaps();
        tipTextSize = ResourceTextHelper.getDimenPixels(R.dimen.font_size_12);
        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 81, 85, 70));
        textPaint.setTextSize(tipTextSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Any stored value other than 1 turns tips off; with no stored value they stay on.
        showTips = Prefs.getInt("RECORD_HELP_TIP_SET", 1) == 1;
        // tipLines is filled only when this check and the stored flag both hold. Otherwise it
        // stays null and drawTips returns at once.
        if (ResourceTextHelper.isErPhoneSupported())
        {
            if (Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1)
            {
                String str1 = "如果出现啸叫，请将人声音量调小";
                String str2 = "用纸巾包住麦克风可以防止喷麦";
                String str3 = "升降调会稍稍降低综合得分";
                tipLines = new String[] { str1, str2, str3 };
            }
        }
    }

    private void drawTips(Canvas canvas)
    {
        if (tipLines == null || tipLines.length == 0) return;
        if (showTips == false) return;
        long cycleTime = 5000;
        // This is the start time less one 5 s cycle, rounded down to a multiple of 5000. Tips show
        // only while elapsed time is below it, and not at all when it is under 2000. Example:
        // start 18000 gives 10000, so tip 0 shows for elapsed 0 to 5000 and tip 1 for 5000 to
        // 10000; start 7000 gives 0, so no tips show.
        int lastCycleTs = (int) ((stateStartTime - cycleTime) / cycleTime) * (int) cycleTime;
        int cycleIndex = (int) (elapsedTime / cycleTime);
        if (lastCycleTs < 2000 || elapsedTime >= lastCycleTs)
        {
            return;
        }
        currentTipIndex = cycleIndex;
        if (currentTipIndex >= tipLines.length)
        {
            return;
        }
        float timeInCycle = elapsedTime % cycleTime;
        int alpha = 0;
        // Each 5 s cycle shows its tip fully opaque from 500 to 3500 ms and hides it for the rest,
        // with no fade between.
        if (timeInCycle >= 0 && timeInCycle <= 500)
        {
            alpha = 0;
        }
        else if (timeInCycle > 500 && timeInCycle <= 3500)
        {
            alpha = 255;
        }
        else if (timeInCycle > 3500)
        {
            alpha = 0;
        }
        // textPaint also draws the background bitmap, so the strip appears and disappears together
        // with the text.
        textPaint.setAlpha(alpha);
        String line = tipLines[currentTipIndex];
        int bgHeight = scaledHelpBgZero.getHeight();
        // Centers the strip on the anchor's y. The text baseline then sits a quarter of the text
        // height below the strip's center.
        float textY = anchorPos[1] - bgHeight / 2;
        if (ResourceTextHelper.getLayoutMode() == 0)
        {
            canvas.drawBitmap(scaledHelpBgZero, (ScreenAdapter.screenWidth - scaledHelpBgZero.getWidth()) / 2, textY, textPaint);
        }
        else
        {
            canvas.drawBitmap(scaledHelpBgOne, (ScreenAdapter.screenWidth - scaledHelpBgOne.getWidth()) / 2, textY, textPaint);
        }
        float textHeight = TextLayout.getTextHeight(tipTextSize);
        canvas.drawText(line, (ScreenAdapter.screenWidth - TextLayout.measureTextWidth(line, tipTextSize)) / 2, textY + bgHeight / 2 + textHeight / 4, textPaint);
    }

    private void drawStepNumber(Canvas canvas)
    {
        Bitmap step = null;
        // The step names count the opposite way to the bitmap names: stepTwo draws num3, stepThree
        // draws num2 and stepFour draws num1. Layout mode 0 takes the white set; any other mode
        // takes the red set.
        if (currentStep == stepFour)
        {
            if (ResourceTextHelper.getLayoutMode() == 0)
            {
                step = num1White;
            }
            else
            {
                step = num1Red;
            }
        }
        else if (currentStep == stepThree)
        {
            if (ResourceTextHelper.getLayoutMode() == 0)
            {
                step = num2White;
            }
            else
            {
                step = num2Red;
            }
        }
        else if (currentStep == stepTwo)
        {
            if (ResourceTextHelper.getLayoutMode() == 0)
            {
                step = num3White;
            }
            else
            {
                step = num3Red;
            }
        }
        else if (currentStep == stepGo)
        {
            if (ResourceTextHelper.getLayoutMode() == 0)
            {
                step = goWhite;
            }
            else
            {
                step = goRed;
            }
        }
        if (step == null) return;
        int width = step.getWidth(), height = step.getHeight();
        canvas.drawBitmap(step, (ScreenAdapter.screenWidth - width) / 2, anchorPos[1] - height / 2, bitmapPaint);
    }

    private void loadBitmaps()
    {
        // Every bitmap goes into bitmapList so recycle can release them together. This includes
        // the two scaled backgrounds, which are loaded separately from the same drawables.
        bitmapList = new ArrayList<Bitmap>();
        helpBgModeOne = BitmapLoader.loadBitmap(R.drawable.privinix_help_bg_mode1);
        helpBgModeZero = BitmapLoader.loadBitmap(R.drawable.privinix_help_bg_mode0);
        bitmapList.add(helpBgModeOne);
        bitmapList.add(helpBgModeZero);
        num1Red = BitmapLoader.loadBitmap(R.drawable.record_num1_red);
        num1White = BitmapLoader.loadBitmap(R.drawable.record_num1_white);
        num2Red = BitmapLoader.loadBitmap(R.drawable.record_num2_red);
        num2White = BitmapLoader.loadBitmap(R.drawable.record_num2_white);
        num3Red = BitmapLoader.loadBitmap(R.drawable.record_num3_red);
        num3White = BitmapLoader.loadBitmap(R.drawable.record_num3_white);
        goRed = BitmapLoader.loadBitmap(R.drawable.record_go_red);
        goWhite = BitmapLoader.loadBitmap(R.drawable.record_go_white);
        scaledHelpBgZero = BitmapLoader.loadScaledBitmap(R.drawable.privinix_help_bg_mode0,
                ResourceTextHelper.getDimenPixels(R.dimen.record_song_background_width), ResourceTextHelper.getDimenPixels(R.dimen.record_song_background_height));
        scaledHelpBgOne = BitmapLoader.loadScaledBitmap(R.drawable.privinix_help_bg_mode1, ResourceTextHelper.getDimenPixels(R.dimen.record_song_background_width),
                ResourceTextHelper.getDimenPixels(R.dimen.record_song_background_height));
        bitmapList.add(num1Red);
        bitmapList.add(num1White);
        bitmapList.add(num2Red);
        bitmapList.add(num2White);
        bitmapList.add(num3Red);
        bitmapList.add(num3White);
        bitmapList.add(goRed);
        bitmapList.add(goWhite);
        bitmapList.add(scaledHelpBgZero);
        bitmapList.add(scaledHelpBgOne);
    }

    /**
     * 绘制倒计时
     */
    public void draw(Canvas canvas, int stepIndex, boolean isLandscape)
    {
        if (visible == false) return;
        drawStepNumber(canvas);
        drawTips(canvas);
    }

    public void recycle()
    {
        try
        {
            if (bitmapList == null || bitmapList.size() <= 0)
            {
                return;
            }
            // Bitmaps are recycled only when BitmapLoader's cache is off. With the cache on, the
            // list is only emptied and the bitmaps are left as they are.
            if (BitmapLoader.cacheEnabled == false)
            {
                for (Bitmap bitmap : bitmapList)
                {
                    if (bitmap != null && bitmap.isRecycled() == false)
                    {
                        bitmap.recycle();
                    }
                }
            }
            bitmapList.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even if recycling throws, and makes a second recycle return at once.
            bitmapList = null;
        }
    }

    public void setState(int stepIndex, long startTime)
    {
        currentState = stepIndex;
        stateStartTime = startTime;
        // States 2, 4 and 5 hide the overlay; any other state keeps its current visibility. Every
        // state replaces the start time.
        if (stepIndex == 4 || stepIndex == 5 || stepIndex == 2)
        {
            visible = false;
        }
    }

    public void updateElapsed(int elapsedMillis)
    {
        // While the overlay is hidden, elapsed time is not recorded, which also freezes the tip
        // timing.
        if (visible == false) return;
        elapsedTime = elapsedMillis;
        // delta is how far ahead the start still lies. Example with start 8000: elapsed 5500 gives
        // 2500 and stepTwo, 7400 gives 600 and stepFour, 8400 gives -400 and stepGo, and 9000
        // gives -1000 and hides the overlay. Above 3000 no branch matches, so the step stays as it
        // was.
        long delta = stateStartTime - elapsedTime;
        if (delta <= -1000)
        {
            visible = false;
        }
        else if (delta <= 0)
        {
            currentStep = stepGo;
        }
        else if (delta >= 0 && delta <= 1000)
        {
            currentStep = stepFour;
        }
        else if (delta > 1000 && delta <= 2000)
        {
            currentStep = stepThree;
        }
        else if (delta > 2000 && delta <= 3000)
        {
            currentStep = stepTwo;
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setStartTime(long startTime)
    {
        stateStartTime = startTime;
    }

    public void setActive(boolean isActive)
    {
        active = isActive;
    }

    public void setVisible(boolean isVisible)
    {
        visible = isVisible;
    }

    public void setAnchor(int[] position)
    {
        // The array is kept by reference, so later writes to it by the caller move the overlay.
        anchorPos = position;
    }
}
