/*
 * Drives an online-reward icon in a live room. attach inflates the icon view and hands it to the
 * PanelHost. startCountdown works out the remaining time from the room's start and end times, and
 * when the CountdownTicker finishes, or no time remains, the icon slides in. The icon is shown
 * only while the room has rewardEnabled set to 1 and no close was recorded for today's yyyyMMdd
 * date in Prefs. showResult places a RewardResultPopup in the activity's reward_result_info
 * layout, replacing any earlier popup. release cancels the ticker and frees the popup.
 */
package app.reward;

import app.live.LiveManager;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.util.AppUtils;
import app.util.CountdownListener;
import app.util.CountdownTicker;
import app.util.Prefs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlineRewardPanel implements CountdownListener, android.view.animation.Animation.AnimationListener {

    /**
     * Callbacks the panel needs from its owner: adding the popup view, checking whether the owner
     * is still usable, tracking animation state and toggling the "new" tag.
     */
    public interface PanelHost {
        void addPopup(View view, android.view.WindowManager.LayoutParams params);
        boolean isHostValid();
        void setAnimating(boolean animating);
        void setNewTagVisible(boolean visible);
    }

    private Activity activity = null;
    private PanelHost host = null;

    public OnlineRewardPanel(Activity activity, PanelHost host) {

        this.activity = activity;
        this.host = host;

    }

    private CountdownTicker countDownTimer = null;
    /**
     * Milliseconds left on the countdown. It is 0 before startCountdown and after onFinished, and
     * is updated on each tick.
     */
    private long remainingMillis = 0;
    private RewardResultPopup popup = null;

    private android.view.View rootView = null;
    private android.widget.RelativeLayout rewardLayout = null;
    private android.widget.TextView getRewardText = null;
    private TranslateAnimation slideInAnimation = null;
    private TranslateAnimation slideOutAnimation = null;


    /**
     * The reward layout starts GONE, and only playRewardAnimation makes it visible. With a null
     * host the view is inflated but never added to a window.
     */
    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        this.rootView = inflater.inflate(R.layout.kroom_online_reward_layout, null);
        this.rewardLayout = this.rootView.findViewById(R.id.reward_root_layout);
        this.getRewardText = this.rootView.findViewById(R.id.get_reward_tv);
        this.rewardLayout.setVisibility(View.GONE);

        getRewardText.setOnClickListener(v -> openRewardPage(v));
        this.rootView.findViewById(R.id.close_layout).setOnClickListener(v -> onCloseClicked(v));

        // 创建布局参数并交给宿主添加
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
        );

        if (host != null) {
            host.addPopup(rootView, params);
        }
    }



    /**
     * Returns true when rewardEnabled is 1 and the stored close date is not today. Example: after
     * onCloseClicked saves today's date the strings match, so this returns false; a date saved on
     * an earlier day differs, so it returns true.
     */
    private boolean shouldShowRewardIcon() {

        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
        if (roomInfo == null || LiveManager.getInstance().getRoomInfo2().rewardEnabled != 1) {
            return false;
        } else {
            //是否点击了x号
            String ssss = Prefs.getString(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), "");
            if (ssss == null) {
                return true;
            } else {
                // SimpleDateFormat uses the device's default time zone, so "today" follows the
                // device clock and settings.
                String nowDayDes = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if (nowDayDes == null || !nowDayDes.equals(ssss)) {
                    return true;
                }
            }
        }

        return false;
    }




    private void openRewardPage(View view) {

        // Opens the page only when rewardUrl is non-blank after trimming; otherwise the click does
        // nothing.
        if (LiveManager.getInstance().getRoomInfo2() != null && LiveManager.getInstance().getRoomInfo2().rewardUrl != null && LiveManager.getInstance().getRoomInfo2().rewardUrl.trim().length() > 0) {

            Intent webIntent = new Intent(activity, WebViewOfBrowseActivity.class);
            webIntent.putExtra("key_url", LiveManager.getInstance().getRoomInfo2().rewardUrl);
            webIntent.putExtra("key_ui_type", 0);
            activity.startActivity(webIntent);

        }

    }


    private void onCloseClicked(View view) {

        // The order matters: saving today's date first would make shouldShowRewardIcon fail, so
        // playRewardAnimation would return early and the icon would never slide out.
        playRewardAnimation(false);
        String nowDayDes = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Prefs.putString(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), nowDayDes);

    }

    private void onSlideAnimationDone(android.view.animation.Animation animation) {

        // After a slide-out the layout is set to GONE; after a slide-in only the animation is
        // cleared, so the layout stays in place. In both cases the host's animating flag is reset.
        if (animation == slideInAnimation) {
            rewardLayout.clearAnimation();
        } else if (animation == slideOutAnimation) {
            rewardLayout.clearAnimation();
            rewardLayout.setVisibility(View.GONE);
       }

       if (host != null) {
           host.setAnimating(false);
       }

    }

    private void closeResultPopup(Flow callback) {

        if (popup != null) {
           popup.release();
       }
       // The field is cleared before the caller's callback runs, so isPopupShowing already reports
       // false inside that callback.
       popup = null;

       if (callback != null) {
           callback.onDone();
       }

    }


    @Override
    public void onFinished() {

        // When the ticker ends, the remainder is set to zero and the icon slides in, still subject
        // to shouldShowRewardIcon.
        remainingMillis = 0;
        playRewardAnimation(true);

    }

    public void refreshNewTag() {

        if (this.host == null) {
            return;
        }

        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();

        // The tag is shown whenever rewards are enabled, unless the value stored under
        // SP_KEY_ONLINE_REWARD_NEW_TAG equals today's yyyyMMdd date.
        if (roomInfo == null || LiveManager.getInstance().getRoomInfo2().rewardEnabled != 1) {
            this.host.setNewTagVisible(false);
            return;
        } else {
            this.host.setNewTagVisible(true);
        }

        String value = Prefs.getString(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_NEW_TAG), "");
        if (value == null || value.isEmpty()) {
            return;
        }

       String nowDayDes = new SimpleDateFormat("yyyyMMdd").format(new Date());
      if (nowDayDes != null && nowDayDes.equals(value)) {
          this.host.setNewTagVisible(false);
       }

    }

    /**
     * Both fields are set to null, so a repeated call finds nothing left to dismiss or cancel.
     */
    public void release() {

        if (this.popup != null) {
            this.popup.dismiss();
            this.popup.release();
            this.popup = null;
        }

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {

        // End events are dropped once the host reports itself invalid, so the layout is left
        // untouched. Otherwise the handling is posted to the UI thread.
        if (host != null && host.isHostValid()) {
            activity.runOnUiThread(() -> onSlideAnimationDone(animation));
        }

    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {
    }

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {

        if (host != null) {
            host.setAnimating(true);
        }

    }


    public void showReward(GiftMessage giftMessage) {

        this.showResult(giftMessage.getMsgContent(), null);

    }


    /**
     * The activity layout must contain reward_result_info, or findViewById returns null and
     * setVisibility throws. The popup's close action goes through closeResultPopup, which then
     * runs onDoneCallback.
     */
    public void showResult(String msgContent, Flow onDoneCallback) {

        RelativeLayout flowLayout = activity.findViewById(R.id.reward_result_info);
        flowLayout.setVisibility(View.VISIBLE);
        if (popup != null) {
            popup.dismiss();
            popup.release();
        }
        popup = new RewardResultPopup(flowLayout, activity, () -> closeResultPopup(onDoneCallback), msgContent);
        popup.show();

    }


    /**
     * Both directions reuse animations built on first use from ScreenAdapter.screenWidth. A
     * slide-in moves the icon from screenWidth pixels to the right back to its own position; a
     * slide-out moves it the other way.
     */
    public void playRewardAnimation(boolean slideIn) {

        if (!shouldShowRewardIcon())
            return;

        // The layout is made visible before either animation starts so that the motion is drawn. A
        // slide-out sets it back to GONE in onSlideAnimationDone.
        rewardLayout.setVisibility(View.VISIBLE);
        if (slideIn) {
            if (slideInAnimation == null) {
                slideInAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE,
                            ScreenAdapter.screenWidth,
                            Animation.RELATIVE_TO_SELF,
                            0,
                            Animation.RELATIVE_TO_SELF,
                            0,
                            Animation.RELATIVE_TO_SELF,
                            0);
            }
            slideInAnimation.setDuration(1500L);
            slideInAnimation.setAnimationListener(this);
            rewardLayout.startAnimation(slideInAnimation);
        } else {
            if (slideOutAnimation == null) {
                slideOutAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.ABSOLUTE,
                        ScreenAdapter.screenWidth,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0);
            }
            slideOutAnimation.setDuration(1500L);
            slideOutAnimation.setAnimationListener(this);
            rewardLayout.startAnimation(slideOutAnimation);
        }

    }




    public void startCountdown() {

        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
        if (roomInfo == null)
            return;

        // Room times are scaled by 1000 into milliseconds. Example: startTime 100 and endTime 160
        // give 60000 ms, ticking every 1000 ms. If endTime is not after startTime, the icon slides
        // in at once.
        remainingMillis = (LiveManager.getInstance().getRoomInfo2().endTime - LiveManager.getInstance().getRoomInfo2().startTime) * 1000;
        if (remainingMillis > 0) {
            countDownTimer = new CountdownTicker(remainingMillis, 1000);
            countDownTimer.listener = this;
            countDownTimer.start();
        } else {
            playRewardAnimation(true);
        }

        refreshNewTag();

    }

    /** 1 while the room offers the online reward (the more menu then shows its entry), else 0. */
    public int getRewardState() {
        return shouldShowRewardIcon() ? 1 : 0;
    }

    /** Closes the result popup if one is showing. */
    public void close() {
        if (popup != null) {
            popup.dismiss();
        }
        closeResultPopup(null);
    }

    public boolean isPopupShowing() {

        return popup != null;

    }

    @Override
    public void onTick(long millisUntilFinished) {

        // This keeps getRemainingMillis in step with the ticker, at one-second granularity.
        remainingMillis = millisUntilFinished;

    }


    public long getRemainingMillis() {
        return remainingMillis;
    }

    /**
     * This must run before any slide animation, because playRewardAnimation uses rewardLayout once
     * shouldShowRewardIcon passes.
     */
    public void attach() {
        initView();
    }
}
