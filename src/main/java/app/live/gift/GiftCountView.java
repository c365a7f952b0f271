/*
 * Keeps one counter row for a single gift key: the row shows the gift bitmap, name and a rendered
 * count, and goes away after a two-second timeout or a fade-out. addCount adds to the count and
 * creates or reuses the row; a total of 1 keeps the row invisible and arms the timeout, while
 * higher totals show it. Hiding sets the row GONE and, while a listener and a live activity exist,
 * drops the view and hands this controller and the view to the listener. All timeout scheduling
 * runs through a Handler on the main looper.
 */
package app.live.gift;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.Logger;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;

/**
 * 礼物个数控制器
 */
public class GiftCountView {
    private BaseActivity activity;

    private String giftKey;
    private Bitmap giftBitmap;
    private String giftName;
    private RelativeLayout container;

    private int count = 0;
    private RelativeLayout view = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    private boolean hiding = false;
    private OnCountHiddenListener listener;

    private long lastUpdateTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper and hides the row only if it still exists.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                Logger.getInstance().debugLog("超时移除");
                hideView(view);
            }
        }
    };

    /**
     * Three row offsets of 50, 119 and 188 dp, read once at class load from the application
     * context; addCount always places the row at the third.
     */
    public static int[] rowTopMargins = new int[]{
            AppUtils.dipToPx(HeroApplication.getInstance().getBaseContext(), 50),
            AppUtils.dipToPx(HeroApplication.getInstance().getBaseContext(), 119),
            AppUtils.dipToPx(HeroApplication.getInstance().getBaseContext(), 188)
    };

    public GiftCountView(BaseActivity activity,
                         RelativeLayout container,
                         Bitmap giftBitmap,
                         String giftKey,
                         String giftName) {
        this.activity = activity;
        this.container = container;
        this.giftBitmap = giftBitmap;
        this.giftKey = giftKey;
        this.giftName = giftName;
    }

    public void setTopMargin(int top) {
        if (layoutParams != null && view != null) {
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);
        }
    }

    public boolean shouldDismissGift(String key) {
        if (key == null || giftKey == null || !giftKey.equals(key)) return false;
        // A controller that was never updated returns true. Otherwise an update within the last
        // 2000 ms, or a count of at most 1, re-arms the timeout for the rest of the window and
        // keeps the row: an update 500 ms ago gives a 1500 ms delay, and past 2000 ms the delay is
        // 0.
        if (lastUpdateTime != 0) {
            long delta = System.currentTimeMillis() - lastUpdateTime;
            if (delta > 0 && delta < 2000 || count <= 1) {
                Logger.getInstance().debugLog("checkGiftNumViewNeedClean 开启超时");
                handler.removeCallbacks(timeoutTask);
                long delay = 2000 - delta >= 0 ? 2000 - delta : 0;
                handler.postDelayed(timeoutTask, delay);
                return false;
            } else if (delta >= 2000) {
                Logger.getInstance().debugLog("checkGiftNumViewNeedClean 关闭超时任务");
                handler.removeCallbacks(timeoutTask);
            }
            return true;
        }
        return true;
    }

    public void setListener(OnCountHiddenListener listener) {
        this.listener = listener;
    }

    public boolean isForKey(String key) {
        return key != null && giftKey != null && giftKey.equals(key);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void fadeOut() {
        // A repeat call during a running fade does nothing, and an invisible row is not faded.
        if (hiding) return;
        if (view == null || view.getVisibility() == View.INVISIBLE) return;
        hiding = true;

        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (activity != null && !activity.destroyed && !activity.isFinishing()) {
                    if (view != null) activity.runOnUiThread(GiftCountView.this::hideAfterFade);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (activity != null && !activity.destroyed)
            view.startAnimation(alphaAnim);
    }

    private void hideAfterFade() {
        // addCount resets hiding, so a count that arrives during the fade keeps the row visible.
        if (hiding) {
            if (view != null) hideView(view);
        }
    }

    public void addCount(int delta) {
        if (container == null || giftBitmap == null || activity == null) return;
        // The count adds up across calls and is not reset when the row hides.
        count += delta;
        hiding = false;

        boolean showAnim = false;
        if (view == null) {
            view = (RelativeLayout) LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_left_gift_num_anim_layout, null);
            container.addView(view);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            showAnim = true;
        } else if (view.getVisibility() == View.INVISIBLE) {
            showAnim = true;
        }

        // Clearing the animation stops any running fade before the row is made fully visible
        // again.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);

        // These margins are reset on every call, which undoes any earlier setTopMargin.
        layoutParams.topMargin = rowTopMargins[2];
        layoutParams.leftMargin = AppUtils.dipToPx(container.getContext(), 6);
        layoutParams.height = AppUtils.dipToPx(container.getContext(), 69);

        view.setLayoutParams(layoutParams);

        ImageView iv = (ImageView) view.findViewById(R.id.giftIv);
        iv.setImageBitmap(giftBitmap);

        TextView name = (TextView) view.findViewById(R.id.giftName);
        if (giftName != null)
            name.setText(giftName);
        else
            name.setText(" ");

        ImageView numImg = (ImageView) view.findViewById(R.id.numImage);
        Bitmap numBitmap = BitmapLoader.load(R.drawable.gift_show_num, "" + count);
        numImg.setImageBitmap(numBitmap);

        // The view gets only half the width of the rendered count image.
        if (numBitmap != null) numImg.getLayoutParams().width = numBitmap.getWidth() / 2;

        lastUpdateTime = System.currentTimeMillis();
        // A total of 1 stays invisible for 2000 ms; a second gift within that time shows the row
        // and fades it in over 300 ms, because the row was invisible.
        if (count <= 1) {
            view.setVisibility(View.INVISIBLE);
            Logger.getInstance().debugLog("开启超时任务");
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 2000);
        } else {
            Logger.getInstance().debugLog("关闭超时任务");
            handler.removeCallbacks(timeoutTask);
            if (showAnim) {
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(300);
                view.startAnimation(anim);
            }
        }
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
        Message msg = Message.obtain();
        msg.obj = v;
        msg.arg1 = 0;
        // Without a listener, or with the activity gone, the view stays referenced, so a later
        // addCount shows the GONE row again without the fade-in.
        if (listener != null && activity != null && !activity.destroyed) {
            view = null;
            listener.onHidden(this, msg);
        }
    }
}
