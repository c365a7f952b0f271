/*
 * Draws a top bar over a recording and playback screen and handles its touches. setup must run
 * before draw or onTouchEvent, because it creates actionButton, which both use without a null
 * check, and sometimes scoreButton. setTitle supplies the title that draw renders. The layout
 * branches on mode: mode 5 centres the title, and sometimes the time, across the full width. Other
 * modes draw a left-aligned title, a status icon with text, and a right-aligned time. recordState,
 * playState and secondaryMode are set from outside and decide which icon, text, time and score
 * button appear, while setTime and updateProgress feed the time strings and the icon blink.
 */
package privinix.recordhelp;

import app.data.PlayButtonListener;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.Clock;
import app.util.DeviceInfo;
import app.util.TextLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;

import elsavio.FeedbackManager;

public class RecordBar {

    private Paint paint = null;
    private int itemHeight = 0;
    private int padding = 0;
    private int buttonWidth = 0;							//按钮的宽度
    private int mode = 0;
    /**
     * Starts at 3, one of the values isScoreMode accepts, so until setup runs, updateProgress
     * refuses to move backward.
     */
    private int recordState = 3;				//录音状态
    /**
     * stateText checks only 1, 2 and 3, and 2 also switches the icon to backIconBitmap; the
     * default 4 matches none of these, so the text falls back to recordState.
     */
    private int playState = 4;				//回放状态
    private PlayButtonListener listener = null;

    private String title = null;
    private String startText = "00:00";
    private String endText = "00:00";

    /**
     * Second of the last blink toggle; reset puts it back to 0, so the next updateProgress at
     * second 1 or later toggles again.
     */
    private long lastTime = 0;

    private TouchBitmapButton scoreButton = null;			//评分按钮
    private TouchBitmapButton actionButton = null;			//操作按钮

    private Bitmap backBitmap = null;						//返回按钮
    private Bitmap redButtonBitmap = null;					//红色按钮
    /**
     * Loaded in setup rather than in loadBitmaps, and chosen there by mode and state; the score
     * button draws it.
     */
    private Bitmap moreBitmap = null;						//更多按钮

    private Bitmap redIconBitmap = null;					//录音图标
    private Bitmap yellowIconBitmap = null;					//录音图标
    private Bitmap backIconBitmap = null;					//录音图标

    private int iconWidth = 0;								//图标宽度
    private int iconHeight = 0;

    /**
     * Either 0 or 1, flipped by updateProgress; currentIcon shows the red icon at 0 and the yellow
     * one at 1.
     */
    private int blinkIndex = 0;								//闪烁的位置

    /**
     * Status bar height; the bar is laid out below it, and draw paints that strip white.
     */
    private int topOffset = 0;
    private int durationSec = 0;
    private int currentSec = 0;
    /**
     * A value of 2 hides the time text; together with recordState 5 it also hides the score button
     * and makes it ignore touches.
     */
    private int secondaryMode = 1;			//二级模式
    public RecordBar() {
        //初始化宽高
        itemHeight = AppUtils.getDimenPixels(R.dimen.dimens_size_54);
        padding = AppUtils.getDimenPixels(R.dimen.dimens_size_8);

        // Read once, at construction, from the activity on top of the stack.
        topOffset = DeviceInfo.getStatusBarHeight(ActivityStack.getInstance().getTopActivity());

        //绘制对象
        if ( paint == null ) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        loadBitmaps();
    }

    /**
     * 图标
     */
    private Bitmap currentIcon() {
        //优先判断回放状态
        if ( playState == 2 ) {
            return backIconBitmap;
        }

        // Switches between red and yellow each time updateProgress flips blinkIndex, so the icon
        // blinks about once per second outside playback state 2.
        return blinkIndex == 0 ? redIconBitmap : yellowIconBitmap;
    }

    /**
     * 状态
     */
    private String stateText(){
        if ( playState == 1 ) {
            return "暂停中";
        }
        if ( playState == 3 ) {
            return "正在录音";
        }

        if ( playState == 2 ) {
            return "正在回放";
        }

        // When playState matches none of 1, 2 or 3, the text depends on whether
        // AppUtils.isSpecialType accepts recordState.
        return AppUtils.isSpecialType(recordState) ? "录音" : "暂停中";
    }

    /**
     * 加载图片资源
     */
    private void loadBitmaps(){
        buttonWidth = AppUtils.getDimenPixels(R.dimen.dimens_size_40);

        redIconBitmap = BitmapLoader.loadBitmap(R.drawable.record_state_red);
        yellowIconBitmap = BitmapLoader.loadBitmap(R.drawable.record_state_yellow);
        backIconBitmap = BitmapLoader.loadBitmap(R.drawable.record_state_back);

        // The other two icons are positioned using this same size.
        iconWidth = redIconBitmap.getWidth();
        iconHeight = redIconBitmap.getHeight();
        redButtonBitmap = BitmapLoader.loadBitmap( R.drawable.red_button_back );
        backBitmap = BitmapLoader.loadBitmap( R.drawable.record_back_white );

    }


    /**
     * 绘制录音栏
     */
    public void draw(Canvas canvas){
        int whiteTextSize = AppUtils.getDimenPixels(R.dimen.font_size_15);
        int orangeTextSize = AppUtils.getDimenPixels(R.dimen.font_size_12);
        int numberTextSize = AppUtils.getDimenPixels(R.dimen.font_size_12);

        if ( topOffset > 0 ) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, ScreenAdapter.screenWidth, topOffset, paint);
        }

        // Mode 5 fills the full width down to getBarBottom and uses the red button; other modes
        // fill only the button-wide strip at the left.
        if ( mode == 5 ) {

            //停止按钮得向下居中
            int bottom = getBarBottom();

            //绘制背景和操作按钮
            canvas.drawRect(0, topOffset, ScreenAdapter.screenWidth, bottom, paint);
            actionButton.setBitmap(redButtonBitmap);
            actionButton.draw(canvas, paint);

            //绘制评分按钮
            if (scoreButton != null) {
                // Hidden only when recordState is 5 and secondaryMode is 2, the same case in which
                // onTouchEvent ignores score taps.
                if ( recordState != 5 || secondaryMode != 2 ) {
                    scoreButton.setBitmap(moreBitmap);
                    scoreButton.draw(canvas, paint);
                }
            }


            //绘制标题
            paint.setTextSize(whiteTextSize);
            paint.setColor(0xFF010101);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            int whiteTextHeight = TextLayout.getTextHeight(whiteTextSize);
            int strTextWidth = TextLayout.measureTextWidth(title, whiteTextSize);

            // In score-mode states (3, 6, 7) or with secondaryMode 2 no time is shown, and the
            // title baseline sits at topOffset + (bottom - text height) / 2. For example,
            // topOffset 24, itemHeight 50 and text height 20 give bottom 74 and y = 24 + 27 = 51.
            if ( recordState == 3 ||
                    recordState == 6 ||
                    recordState == 7 ||
                    secondaryMode == 2) {

                canvas.drawText(title,
                        (ScreenAdapter.screenWidth - strTextWidth) / 2,
                        topOffset + (bottom - whiteTextHeight) / 2,
                        paint);

            } else {
                //居中
                canvas.drawText(title,
                        (ScreenAdapter.screenWidth - strTextWidth) / 2,
                        topOffset + itemHeight - padding - whiteTextHeight,
                        paint);


                //绘制时间
                paint.setTextSize(numberTextSize);
                paint.setColor(0xFF757575);
                paint.setTypeface(Typeface.DEFAULT);

                // The time baseline is at topOffset + itemHeight - padding, with the title
                // baseline one text height above it, so the two lines stack at the bottom of the
                // bar.
                int strTimeWidth = TextLayout.measureTextWidth( startText + "/" + endText, numberTextSize);

                //时间居中
                canvas.drawText(startText + "/" + endText,
                        (ScreenAdapter.screenWidth - strTimeWidth) / 2,
                        topOffset + itemHeight - padding,
                        paint);
            }


        } else {
            paint.setColor(0xFFF1F0E0);
            canvas.drawRect(0, topOffset, buttonWidth, topOffset + itemHeight, paint);


            //绘制操作按钮
            actionButton.setBitmap(backBitmap);
            actionButton.draw(canvas, paint);

            //绘制评分按钮
            if (scoreButton != null) {

                if ( recordState != 5 || secondaryMode != 2 ) {
                    scoreButton.setBitmap(moreBitmap);
                    scoreButton.draw(canvas, paint);
                }
            }


            // This local padding shadows the field: it sets the vertical placement below, while
            // this.padding handles the horizontal gaps and the time baseline.
            int padding = AppUtils.getDimenPixels(R.dimen.dimens_size_12);

            //绘制标题
            paint.setTextSize(whiteTextSize);
            paint.setColor(0xFF010101);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            int whiteTextHeight = TextLayout.getTextHeight(whiteTextSize);

            //标题文字
            canvas.drawText(title,
                    buttonWidth + this.padding,
                    topOffset + padding + whiteTextHeight / 2,
                    paint);

            //提示文字
            paint.setTextSize(orangeTextSize);
            paint.setColor(0xFF7F7F7F);
            paint.setTypeface(Typeface.DEFAULT);

            // The icon bottom and the state text baseline share one line at itemHeight - padding;
            // the text starts half a padding to the right of the icon.
            canvas.drawBitmap( currentIcon(),
                    buttonWidth + this.padding,
                    topOffset + itemHeight - padding - iconHeight, paint);

            canvas.drawText(stateText(),
                    buttonWidth + this.padding *3/2 + iconWidth,
                    topOffset + itemHeight - padding,
                    paint);


            //计算数字宽度
            paint.setTextSize(numberTextSize);
            paint.setColor(0xFF757575);

            int strTimeWidth = TextLayout.measureTextWidth( startText + "/" + endText, numberTextSize);


            // Right-aligned with a this.padding margin, and drawn only in the same cases where
            // mode 5 shows the time.
            if ( recordState != 3 &&
                    recordState != 6 &&
                    recordState != 7  && secondaryMode != 2) {

                //绘制时间
                canvas.drawText(startText + "/" + endText,
                        ScreenAdapter.screenWidth  - strTimeWidth - this.padding,
                        topOffset + itemHeight - this.padding,
                        paint);

            }
        }

    }

    /**
     * Returns true when a tap is consumed. DOWN tries actionButton first, then scoreButton, and UP
     * calls the listener method for whichever button accepts the release. With no listener, an
     * accepted action UP falls through to the score check. A score tap with recordState 5 and
     * secondaryMode 2 returns false, matching the hidden button.
     */
    public boolean onTouchEvent(MotionEvent event){

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                if (actionButton.onDown(event)) {
                    return true;
                }
                if (scoreButton != null) {
                    if (scoreButton.onDown(event)) {
                        if ( recordState == 5 && secondaryMode == 2 ) {
                            return false;
                        }
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (actionButton.onUp(event)) {
                    if (listener != null) {
                        listener.onActionClick();
                        return true;
                    }
                }
                if (scoreButton != null) {
                    if (scoreButton.onUp(event)) {
                        if ( recordState == 5 && secondaryMode == 2 ) {
                            return false;
                        }
                        if (listener != null) {
                            listener.onScoreClick();
                            return true;
                        }
                    }
                }
                break;
        }

        return false;
    }

    /**
     * 回收图片
     */
    public void recycleBitmaps() {
        AppUtils.recycleBitmap( redButtonBitmap );
        AppUtils.recycleBitmap( backBitmap );
        AppUtils.recycleBitmap( moreBitmap );
        AppUtils.recycleBitmap( redIconBitmap );
        AppUtils.recycleBitmap( yellowIconBitmap );
        AppUtils.recycleBitmap( backIconBitmap );
    }

    /**
     * 初始化内容
     */
    public void setup(int mode, String hasSing, int state) {
        // Creates actionButton, and scoreButton in the branches below; it must run before draw and
        // onTouchEvent.
        this.mode = mode;
        this.recordState = state;

        if ( mode == 5 ) {
            // Mode 5 uses a 50 bar height instead of 54, set before the buttons are sized; a later
            // setup with another mode leaves it at this value.
            itemHeight = AppUtils.getDimenPixels(R.dimen.dimens_size_50);
        }

        // Stays -1 when hasSing is not numeric or fails to parse, so the singCount > 0 check below
        // fails.
        int singCount = -1;
        try {
            if (AppUtils.isNumeric(hasSing)) { singCount = Integer.parseInt(hasSing);}
        } catch (Exception e) {}

        //显示评分按钮
        int scoreButtonWidth = 0;
        int scoreButtonHeight = 0;
        boolean visible = false;

        // States 4, 2 and 5 get a visible score button at the top-right corner, inset by padding
        // and sized to its bitmap.
        if ( recordState == 4 ||
                    recordState == 2 ||
                    recordState == 5 ) {
            moreBitmap = BitmapLoader.loadBitmap(R.drawable.kuroktv_playback_score_btn);
            scoreButton = new TouchBitmapButton(ScreenAdapter.screenWidth - moreBitmap.getWidth() - padding, padding + topOffset,
                    moreBitmap.getWidth(), moreBitmap.getHeight(), moreBitmap, true);
        } else if (mode == 0 ||
                (mode == 2 || mode == 4) &&
                        singCount > 0 ) {
            // Reached for mode 0, or for mode 2 or 4 with a positive singCount, since && binds
            // tighter than ||. With a valid score the button is visible and at least the bar
            // height wide; otherwise another bitmap is loaded but the button is created invisible.
            if ( FeedbackManager.Companion.getInstance().isScoreValid() ) {
                moreBitmap = BitmapLoader.loadBitmap(R.drawable.navi_button_more);
                visible = true;
                scoreButtonWidth = moreBitmap.getWidth();
                scoreButtonHeight = itemHeight;
                if (itemHeight > moreBitmap.getWidth()) {
                    scoreButtonWidth = itemHeight;
                }
            } else {
                moreBitmap = BitmapLoader.loadBitmap(R.drawable.record_lead_song_white);
                scoreButtonWidth = moreBitmap.getWidth();
                scoreButtonHeight = moreBitmap.getHeight();
                visible = false;
            }

            // Created only in score-mode states; otherwise scoreButton keeps its previous value,
            // which is null on the first setup.
            if ( isScoreMode(recordState) ) {
                // Example: itemHeight 54 with a 54-high button gives yOffset 0, so a 5-pixel right
                // margin is used; a 40-high button gives yOffset 7, used as both the top and the
                // right margin.
                int yOffset = (itemHeight - scoreButtonHeight) / 2;

                //无垂直间距时右侧留5像素
                scoreButton = new TouchBitmapButton(ScreenAdapter.screenWidth - scoreButtonWidth - (yOffset == 0 ? 5 : yOffset),
                        topOffset +  yOffset, scoreButtonWidth, scoreButtonHeight, moreBitmap, visible);
            }
        }


        // Only the bitmap differs between the two branches.
        if ( mode == 5 ) {
            actionButton = new TouchBitmapButton(0,0,
                    buttonWidth, itemHeight + topOffset * 2, redButtonBitmap, true);
        } else {
            actionButton = new TouchBitmapButton(0,0,
                    buttonWidth, itemHeight + topOffset * 2, backBitmap, true);
        }

    }

    public void setTitle(String title) {
        // The title is cut with "..." to the width left after the button, the padding and a scaled
        // 80 at the right, measured at the same font size that draw uses.
        this.title = TextLayout.truncateText(title,
                AppUtils.getDimenPixels(R.dimen.font_size_15),
                ScreenAdapter.screenWidth - buttonWidth - padding - ScreenAdapter.scaleInt(80),
                "..."
                );   //限制宽度
    }

    /**
     * Sets both the current and the total time; updateProgress later replaces only the current
     * text.
     */
    public void setTime(int time, int duration) {
        startText = Clock.formatTime(time);
        endText = Clock.formatTime(duration);
        this.currentSec = time;
        this.durationSec = duration;
    }

    public void updateProgress(int viewsec) {
        //该模式下进度只能前进，不能后退
        if (isScoreMode(recordState) && viewsec < currentSec) {
            return;
        }

        this.startText = Clock.formatTime(viewsec);
        this.currentSec = viewsec;

        //每1秒闪一次
        if ((viewsec - lastTime) >= 1) {
            lastTime = viewsec;

            if (blinkIndex == 0) {
                blinkIndex = 1;
            } else {
                blinkIndex = 0;
            }
        }
    }

    private boolean isScoreMode(int i) {
        return i == 3 ||
                i == 6 ||
                i == 7;
    }

    public String getDisplayTime(){
        // Once currentSec passes durationSec the end text is returned, so the display never reads
        // past the total.
        return currentSec > durationSec ? endText : startText;
    }

    public int getBarBottom(){
        // Bottom edge of the bar in canvas pixels, including the status bar offset.
        return itemHeight + topOffset;
    }


    public String getEndText() {
        return endText;
    }

    public void reset(){
        // Only the blink timer is cleared; the time texts, currentSec and blinkIndex keep their
        // values.
        lastTime = 0;
    }

    public void setSecondaryMode(int secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    public void setPlayState(int state) {
        // Read by currentIcon and stateText at the next draw.
        this.playState = state;
    }

    public void setListener(PlayButtonListener listener) {
        this.listener = listener;
    }
}
