/*
 * Shows a gift bitmap centred in a container, sized from the bitmap, the container and the screen,
 * then plays an enter and an exit scale animation in turn. showGift adds the layout and starts
 * animateIn; the end of each animation schedules the next step on the UI thread while the activity
 * is alive. finishExit hides the layout and passes it to the listener in msg.obj. Missing inputs
 * call the listener with null instead.
 */
package app.live.gift;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

/**
 * 管理礼物图片动画的显示、缩放、进入与退出
 */
public class GiftAnimator {

    private BaseActivity activity;
    private RelativeLayout container;
    private Bitmap bitmap;
    private OnGiftShownListener listener;

    public GiftAnimator(BaseActivity activity, RelativeLayout container, Bitmap bitmap) {
        this.activity = activity;
        this.container = container;
        this.bitmap = bitmap;
    }

    public void showGift(OnGiftShownListener onGiftShownListener) {
        this.listener = onGiftShownListener;

        if (container == null || bitmap == null || activity == null) {
            if (onGiftShownListener != null)
                onGiftShownListener.onGiftShown(null);
            return;
        }

        // 计算缩放比例
        float widthResize = 0.80f;
        // Bitmaps wider than 200 px get the smaller 0.65 factor instead of 0.8.
        if (bitmap.getWidth() > 200) widthResize = 0.65f;

        // A container not yet laid out, with zero size, skips this step. Example: a 300 px bitmap
        // in a container half the screen wide and full height gets 0.65 × min(0.5, 1) = 0.325.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            float tmpResize = container.getWidth() * 1.0f / ScreenAdapter.screenWidth;
            float tmpResize2 = container.getHeight() * 1.0f / ScreenAdapter.screenHeight;
            widthResize *= Math.min(tmpResize, tmpResize2);
        }

        // Width and height use the same factor, so the aspect ratio is kept apart from integer
        // truncation.
        int giftSize = (int) (bitmap.getWidth() * widthResize * ScreenAdapter.getScale());
        int giftSizeHeight = (int) (bitmap.getHeight() * widthResize * ScreenAdapter.getScale());

        // 创建动画布局
        LayoutInflater inflater = LayoutInflater.from(HeroApplication.getInstance());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.live_gift_anim_layout, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns on both centring rules.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        layout.setLayoutParams(params);
        container.addView(layout);

        ImageView imageView = (ImageView) layout.findViewById(R.id.giftIv);
        // If either size truncates to 0, the image keeps the size set by its layout.
        if (giftSizeHeight != 0 && giftSize != 0) {
            imageView.getLayoutParams().width = giftSize;
            imageView.getLayoutParams().height = giftSizeHeight;
        }

        imageView.setImageBitmap(bitmap);

        // 开启动画：进入 -> 退出
        animateIn(imageView, layout);
    }

    private void animateIn(final ImageView imageView, final LinearLayout layout) {
        Animation enterAnim = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the activity is destroyed or finishing, the chain stops here, so the exit
                // animation and the listener call never happen.
                if (activity != null && !activity.destroyed && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> animateOut(layout, imageView));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(enterAnim);
    }

    private void animateOut(final LinearLayout layout, ImageView imageView) {
        Animation exitAnim = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (activity != null && !activity.destroyed && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> finishExit(layout));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (activity != null && !activity.destroyed)
            imageView.startAnimation(exitAnim);
    }

    private void finishExit(LinearLayout layout) {
        // The layout is only set GONE and not removed; the listener receives it through msg.obj
        // with arg1 0.
        layout.setVisibility(View.GONE);
        Message msg = Message.obtain();
        msg.obj = layout;
        msg.arg1 = 0;
        if (listener != null) listener.onGiftShown(msg);
    }
}
