/*
 * Draws one text row. On the left is a label followed by the single score when it is positive; on
 * the right is a label followed by the total score while that is flagged for display.
 * setTotalScore flags the total and posts a delayed message to a main-thread Handler. Drawing
 * happens only when the view is visible and ResourceTextHelper.isSupportedMode accepts the stored
 * and passed stage indexes.
 */
package privinix.recordhelp;

import app.util.ResourceTextHelper;
import app.util.TextLayout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

public class ScoreView
{
    // 布局与坐标
    private int originX = 0, originY = 0, stageIndex = 0;
    // 绘制相关
    private Paint paint = null;
    // 字体与尺寸
    private int textSize = 0, textHeight = 0;
    // 分数数据
    private int padding = 0, totalScore = 0, singleScore = 0;
    // 状态标志
    private boolean visible = false;
    private boolean showTotalScore = false;
    private boolean keepVisible = true;

    /**
     * Runs on the main thread. When keepVisible is true the total is hidden. When it is false the
     * message reposts itself, so the total stays up until keepVisible turns true.
     */
    Handler hideHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (keepVisible == true)
            {
                showTotalScore = false;
            }
            else
            {
                // 暂不隐藏，稍后再检查
                hideHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }
    };

    public ScoreView()
    {
        textSize = ResourceTextHelper.getDimenPixels(R.dimen.font_size_14);
        textHeight = TextLayout.getTextHeight(textSize);
        padding = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_15);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }

    /**
     * 绘制单句得分与综合得分
     */
    public void drawScore(Canvas canvas, int stageIndex, boolean isPaused)
    {
        if (visible == false) return;
        // 由当前阶段决定是否显示
        if (ResourceTextHelper.isSupportedMode(this.stageIndex, stageIndex, isPaused) == false) return;
        // The value column is sized for a two-digit score. Example: screen 1080, padding 45, label
        // 168 px and score 48 px put the right label at 774 and the total at 987. The single score
        // starts at originX + 258, using the right label's width for the left label.
        int textWidth = TextLayout.measureTextWidth("综合得分", textSize), scoreWidth = TextLayout.measureTextWidth("00", textSize);
        paint.setColor(Color.GRAY);
        canvas.drawText("单句得分", originX + padding, originY + textHeight * 3 / 4, paint);
        canvas.drawText("综合得分", ScreenAdapter.screenWidth - textWidth - scoreWidth - padding * 2, originY + textHeight * 3 / 4, paint);
        paint.setColor(Color.GRAY);
        if (showTotalScore == true)
        {
            canvas.drawText("" + totalScore, ScreenAdapter.screenWidth - padding - scoreWidth, originY + textHeight * 3 / 4, paint);
        }
        // A single score of 0 or below is not drawn, but a flagged total of 0 is.
        if (singleScore > 0)
        {
            canvas.drawText("" + singleScore, originX + padding * 2 + textWidth, originY + textHeight * 3 / 4, paint);
        }
    }

    public void release()
    {
        // After this, setTotalScore must not be called, since it posts to the handler without a
        // null check.
        if (hideHandler != null)
        {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    /**
     * 设置并显示综合得分
     */
    public void setTotalScore(int score)
    {
        totalScore = score;
        showTotalScore = true;
        // Each call replaces any pending hide message with a new one.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 1500);
    }

    public int getTextHeight()
    {
        return textHeight;
    }

    public int getBaselineY()
    {
        // This is the same baseline that drawScore uses for every string.
        return originY + textHeight * 3 / 4;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setKeepVisible(boolean v)
    {
        keepVisible = v;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setStageIndex(int stageIndex)
    {
        this.stageIndex = stageIndex;
    }

    public void setSingleScore(int score)
    {
        singleScore = score;
    }
}
